/*
 * Handles playlist requests sent as intents, one at a time, on the IntentService worker thread,
 * and reports results as broadcasts. LOAD reads a saved playlist through PlaylistStore and rejects
 * it when it is older than the given age. EXPAND combines the current playlist's details with
 * track arrays from resources in PlaylistBuilder. SAVE writes the current playlist to a named
 * file. The current playlist lives in a static field shared with getPlaylist and setPlaylist.
 * Progress is kept as a PlaylistStatus in both a field and SharedPreferences, where readStatus and
 * the is… helpers find it, and a CANCEL intent flags the live loader or builder from
 * onStartCommand.
 */
package com.mivorio.dev260045.app403249;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio76229_PlaylistManager extends IntentService {
    /**
     * Actions and PREFS_NAME are specific to this class, while the EXTRA_ keys below hold no
     * class-specific segment.
     */
    public static final String ACTION_LOAD    =  "com.mivorio.dev260045.app403249.Radio76229.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE    =  "com.mivorio.dev260045.app403249.Radio76229.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND  =  "com.mivorio.dev260045.app403249.Radio76229.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL =  "com.mivorio.dev260045.app403249.Radio76229.PlaylistManager.action.CANCEL";
    /**
     * All broadcasts use category DEFAULT. LOADED and SAVED include EXTRA_FILENAME and EXPANDED
     * includes EXTRA_PLAYLIST_ID. NOT_LOADED includes EXTRA_STATUS and EXTRA_FILENAME. ERROR
     * includes EXTRA_STATUS and any non-null filename or playlist ID.
     */
    public static final String BROADCAST_PLAYLIST_LOADED    =  "com.mivorio.dev260045.app403249.Radio76229.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED    =  "com.mivorio.dev260045.app403249.Radio76229.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED    =  "com.mivorio.dev260045.app403249.Radio76229.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED    =  "com.mivorio.dev260045.app403249.Radio76229.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR  =  "com.mivorio.dev260045.app403249.Radio76229.PlaylistManager.broadcast.ERROR";
    public static final String EXTRA_FILENAME  =  "com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME";
    /**
     * A long in milliseconds. LOAD uses 86400000 when it is missing, and zero or a negative value
     * disables the staleness check.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS  =  "com.mivorio.dev260045.app403249.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Each carries a string-array resource ID. A missing extra reads as 0, and
     * Resources.getStringArray throws Resources.NotFoundException for an ID it cannot find.
     */
    public static final String EXTRA_FILES_RES_ID           = "com.mivorio.dev260045.app403249.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID          = "com.mivorio.dev260045.app403249.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev260045.app403249.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev260045.app403249.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_STATUS  =  "com.mivorio.dev260045.app403249.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev260045.app403249.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Consulted only if the EXPAND filename differs from the empty string, which a null filename
     * also does.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev260045.app403249.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String PREFS_NAME = "com.mivorio.dev260045.app403249.Radio76229.PlaylistManager";
    private static final String STATUS_TAG = "STATUS";
    /**
     * Static, so it is shared by every instance in the process and kept between service runs. It
     * is set on a successful load or expand, or by setPlaylist.
     */
    private static Playlist playlist;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and mark these objects
     * cancelled while onHandleIntent runs on the worker thread. loader holds the store of the
     * latest load or save.
     */
    private volatile PlaylistStore loader;
    private volatile PlaylistBuilder expander;
    /**
     * Raised by CANCEL and never lowered, so this instance treats every later LOAD or EXPAND as
     * cancelled.
     */
    private volatile boolean cancelled;
    /**
     * The latest value passed to setStatus. Error and not-loaded broadcasts send it, and onDestroy
     * tests it against SAVING.
     */
    private volatile PlaylistStatus status =
            PlaylistStatus.UNKNOWN;

    public Radio76229_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Radio76229_PlaylistManager");
    }

    static Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Returns the playlist only when the load finished uncancelled and fresh; otherwise null, with
     * the reason left in status. A cancelled loader leaves status at LOADING; a failed one gives
     * ERROR_LOADING.
     */
    private Playlist loadPlaylist(
            String filename,
            long maxAgeInMillis) {
        Playlist result = null;
        // The field is set before reading so a CANCEL during the read can flag this store.
        loader = new PlaylistStore();
        if (loader != null) {
            try {
                // Taken before the read, so the age counts from when this read began.
                long timestamp = System.currentTimeMillis();
                loader.readFromFile(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Example: the limit is 86400000 and the file was stamped 25 hours ago, so age
                    // is 90000000, above the limit, and the status is STALE with a null result. A
                    // stamp in the future makes age negative, which also counts as STALE.
                    long age = timestamp - loader.timestamp;
                    if ((maxAgeInMillis > 0)
                            && ((age < 0) || (age > maxAgeInMillis))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnf) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Reads the stored string, not the field, so callers need no running instance. Returns UNKNOWN
     * if the key is absent. valueOf throws IllegalArgumentException for a string that matches no
     * PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(STATUS_TAG)) {
                result = PlaylistStatus.valueOf(prefs.getString(STATUS_TAG,
                        PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    /**
     * The next EXPAND or SAVE in this process works from the playlist set here.
     */
    static void setPlaylist(Playlist data) {
        playlist = data;
    }

    /**
     * The parameter hides the static field and may be either the shared playlist or a freshly
     * expanded one. A null playlist, or a null or empty filename, gives ERROR_SAVING and an error
     * broadcast without writing.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }else {
            setStatus(PlaylistStatus.SAVING);
            // Kept in loader so onDestroy sees it, and onDestroy does not flag it while status is
            // SAVING.
            loader = new PlaylistStore(playlist);
            try {
                if (loader != null) {
                    loader.writeToFile(this, filename);
                    // Committed before the broadcast, so readStatus already returns SAVED when a
                    // receiver runs.
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction(BROADCAST_PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(intent);
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Writes the field first and then the preferences. commit() is synchronous, so readStatus
     * reflects the value once this returns.
     */
    private void setStatus(PlaylistStatus value) {
        status = value;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(STATUS_TAG, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends whatever status holds now, so each caller sets the status before calling this.
     */
    private void broadcastError(
            String filename,
            String playlistID) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != 
                null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistID != 
                null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        sendBroadcast(intent);
    }

    /**
     * These helpers see only the stored status, so they show the last written value whether or not
     * a service instance is alive.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.LOADING)
                || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING)
                || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Flags a pending or running store as cancelled except during a save. A pending or running
        // builder is cancelled in any status.
        if ((status != PlaylistStatus.SAVING) &&
                (loader != null) && (loader.isPending() || loader.isRunning())) {
            loader.state = TaskState.CANCELLED;
        }
        if ((expander != null ) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Committed at the start, so isLoadingOrExpanding is true while the read runs.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // 86400000 ms equals 24 × 60 × 60 × 1000, one day.
                final long maxage = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
                // With a null or empty filename nothing is read, and the outcome is ERROR_LOADING
                // sent as BROADCAST_ERROR.
                if ((filename != null) && (!("".equals(filename)))) {
                    final Playlist data = loadPlaylist(
                            filename,
                            maxage);
                    // The CANCEL flag, a cancelled store, or a cancelled builder (even one from an
                    // earlier EXPAND in this instance) each make this a cancelled load, overriding
                    // the status loadPlaylist set.
                    if (!cancelled && ((loader == null) || !loader.isCancelled()) && ((expander == null) || !expander.isCancelled())) {
                        if (data != null) {
                            if (data != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is replaced only when the load produced a
                                // playlist.
                                playlist = data;
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // Reached for STALE, NOT_FOUND, ERROR_LOADING and a failed loader;
                            // EXTRA_STATUS tells them apart.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                // Stays stored until a later branch replaces it, so isExpanding reports true
                // throughout the build.
                setStatus(PlaylistStatus.EXPANDING);
                boolean saveAfterExpanding = false;
                String filename;
                // Captured once, so a setPlaylist call while the build runs does not alter the
                // source.
                final Playlist sourcePlaylist = playlist;
                final String sourceID;
                Playlist expandedPlaylist = null;
                if (sourcePlaylist != null) {
                    sourceID = sourcePlaylist.getId();
                    final int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes here, so saving can be requested with no filename,
                    // and savePlaylist then ends in ERROR_SAVING.
                    if (!("".equals(filename))) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                        // If CANCEL came first, no builder is created.
                        if (!cancelled) {
                            if (sourcePlaylist != null) {
                                Resources resources = getResources();
                                if (resources != null) {
                                    // Put in the field before reading resources, so a CANCEL
                                    // during the read or build can cancel this builder.
                                    expander = new PlaylistBuilder(sourcePlaylist.getId(), sourcePlaylist.getTitle());
                                    if (expander != null) {
                                        String[] files = resources.getStringArray(filesResID);
                                        String[] titles = resources.getStringArray(titlesResID);
                                        String[] descriptions = resources.getStringArray(descriptionsResID);
                                        String[] trackTypes = resources.getStringArray(trackTypesResID);
                                        // Description, image, type and options are copied from the
                                        // source before addTracks. The builder was given the
                                        // source ID and title.
                                        expandedPlaylist = expander.setDescription(sourcePlaylist.getDescription()).setImage(sourcePlaylist.getImage()).setType(sourcePlaylist.getType()).setOptions(sourcePlaylist.getOptions()).addTracks(files, titles, descriptions, trackTypes).build();
                                    }
                                }
                            }
                        } else {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, sourcePlaylist.getId());
                            // Returning here means the checks below never run after this error
                            // broadcast, so only one error goes out.
                            return;
                        }
                        // A builder cancelled by CANCEL or onDestroy during the build wins over
                        // any playlist that build returned.
                        if ((expander != null) && (expander.isCancelled())) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, sourceID);
                        } else if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            if (expandedPlaylist != null) {
                                final Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaced before broadcasting, so a receiver calling getPlaylist
                                // gets the expanded playlist.
                                playlist = expandedPlaylist;
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                                sendBroadcast(broadcastIntent);
                            }
                        // Happens after EXPANDED is broadcast, and moves status through SAVING to
                        // SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, sourceID);
                    }
                } else {
                    // Nothing to expand until a load or setPlaylist has stored a playlist.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Uses the shared playlist as it is now. If it is null, the result is
                // ERROR_SAVING.
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Handled here on the main thread because onHandleIntent processes intents in order
            // and would reach this one only after the current request ends.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // The intent is still handed to super.onStartCommand after stopSelf, like any
                // other intent.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
