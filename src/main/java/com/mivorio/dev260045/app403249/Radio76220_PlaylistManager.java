package com.mivorio.dev260045.app403249;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Playlist read, write  and management service.
 * <p/>
 * The service facilitates various playlist operations
 * such as loading a playlist from file, saving a
 * playlist to file, or expanding a playlist.
 */
public class Radio76220_PlaylistManager extends IntentService {

    /**
     * Required keys for Action to be requested.
     */
    public static final String ACTION_LOAD = "com.mivorio.dev260045.app403249.Radio76220.PlaylistManager.action.LOAD";
    /**
     * Action names carry this class's own prefix, so each playlist service class only answers its
     * own actions.
     */
    public static final String ACTION_SAVE = "com.mivorio.dev260045.app403249.Radio76220.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "com.mivorio.dev260045.app403249.Radio76220.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = "com.mivorio.dev260045.app403249.Radio76220.PlaylistManager.action.CANCEL";

    /**
     * Required keys for Extras to Action to be requested.
     * <p/>
     * Required keys for Action: FILENAME;
     * <p/>
     * Required keys for Action: EXPAND : FILES_RES_ID,
     * TITLES_RES_ID, DESCRIPTIONS_RES_ID, TRACK_TYPES_RES_ID
     */
    public final static String EXTRA_FILENAME = "com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME";
    /**
     * Extra keys have no per-class prefix, so Radio76221_PlaylistManager uses the same key
     * strings.
     */
    public final static String EXTRA_PLAYLIST_ID = "com.mivorio.dev260045.app403249.PlaylistManager.extra.PLAYLIST_ID";
    public final static String EXTRA_FILES_RES_ID = "com.mivorio.dev260045.app403249.PlaylistManager.extra.FILES_RES_ID";
    public final static String EXTRA_TITLES_RES_ID = "com.mivorio.dev260045.app403249.PlaylistManager.extra.TITLES_RES_ID";
    public final static String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev260045.app403249.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public final static String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev260045.app403249.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Read as a long. When absent it defaults to one day (86,400,000 ms). Zero or a negative value
     * turns the age check off.
     */
    public final static String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev260045.app403249.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Honoured only when EXTRA_FILENAME is not empty. A null name still passes that test, and
     * savePlaylist then reports ERROR_SAVING.
     */
    public final static String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev260045.app403249.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Holds PlaylistStatus.name() of the status at the moment the broadcast is sent.
     */
    public final static String EXTRA_STATUS = "com.mivorio.dev260045.app403249.PlaylistManager.extra.STATUS";

    /**
     * Required keys for Broadcast Intents which are
     * sent by this service.
     */
    public final static String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev260045.app403249.Radio76220.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * NOT_LOADED is sent when a load ran but gave no playlist. ERROR is sent for a missing file
     * name or a cancelled load.
     */
    public final static String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev260045.app403249.Radio76220.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public final static String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev260045.app403249.Radio76220.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public final static String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev260045.app403249.Radio76220.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public final static String BROADCAST_ERROR = "com.mivorio.dev260045.app403249.Radio76220.PlaylistManager.broadcast.ERROR";

    /*
     * Implements Application preferences, stored with
     * the application context, eg Activity or Service.
     */
    public final static String PLAYLIST_MANAGER_PREFS = "com.mivorio.dev260045.app403249.Radio76220.PlaylistManager";
    /**
     * The stored value is an enum constant name that readStatus parses with valueOf. Renaming a
     * PlaylistStatus constant makes an already stored value throw there.
     */
    public final static String STATUS_KEY = "STATUS";

    /**
     * Status of current operation.
     * <p/>
     * The status is also written to shared preferences, where
     * other application components may read it.
     *
     * @see {@linkplain #setStatus(PlaylistStatus)}
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Simple cancellation flag which can be set by another thread to indicate
     * that the service's intent is cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Object reading and writing playlist files.
     */
    private volatile PlaylistStore playlistStore;

    /**
     * Object handling the creation of an expanded playlist.
     *
     * @see {@linkplain PlaylistBuilder#cancel()}
     */
    private volatile PlaylistBuilder playlistExpander;

    /**
     * Current playlist, shared with clients of this service.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Nullary constructor
     * <p/>
     * Constructs name for the worker thread for debugging purposes.
     */
    public Radio76220_PlaylistManager() {
        // IntentService queues intents and handles them one at a time on this named worker thread.
        super("Radio76220_PlaylistManager");
    }

    /**
     * Gets current playlist.
     *
     * @return Current playlist.
     */
    static Playlist getCurrentPlaylist() {

        // A static field, shared by every instance of this class. It outlives the service while
        // the process lives, and is replaced only after a successful load or expansion.
        return currentPlaylist;
    }

    /**
     * Loads playlist from file.
     *
     * @param fileName   Name of file to load playlist from.
     * @param maxAgeMs Maximum age of a playlist file.
     *                   Older files are not loaded.
     * @return Loaded playlist.
     * <br>Null if unsuccessful.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMs) {
        Playlist loadedPlaylist = null;

        // A new store is made for each load. It is kept in the field so onStartCommand and
        // onDestroy can mark it cancelled.
        playlistStore = new PlaylistStore();
        if (null != playlistStore) {
            try {
                long now, fileAge;

                // The reference time is fixed before opening, and the file timestamp is compared
                // against it.
                now = System.currentTimeMillis();
                playlistStore.readFromFile(this, fileName);
                // If the read was cancelled or failed without throwing, nothing is read and null is
                // returned. A failed read sets ERROR_LOADING; the caller handles a cancelled one.
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
                    /* load successful; check file age */
                    fileAge = now - playlistStore.timestamp;
                    // The age is checked only when maxAgeMs > 0, and a timestamp in the future
                    // (negative age) also counts as stale. Example: max 86,400,000 and age
                    // 90,000,000 gives STALE and null; age 3,600,000 gives a read and FRESH.
                    if ((0 < maxAgeMs) && ((0 > fileAge) || (fileAge > maxAgeMs))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        /* Load a playlist from file */
                        loadedPlaylist = playlistStore.createPlaylist(this);
                        // FRESH is set only after createPlaylist returns. An IOException from it
                        // lands in the catch below as ERROR_LOADING.
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistStore.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return loadedPlaylist;
    }

    /**
     * Provides means of monitoring current PlaylistStatus via application.
     *
     * @param applicationContext Appropriate context,
     *                           such as an activity or service context.
     * @return Current Playlist Status.
     */
    static PlaylistStatus readStatus(ContextWrapper applicationContext) {
        PlaylistStatus playlistStatus;
        SharedPreferences statusPref;

        playlistStatus = PlaylistStatus.UNKNOWN;
        // This is the same preferences file that setStatus commits to, so any component with a
        // context can poll the status.
        statusPref =
                applicationContext.getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
        if ((null != statusPref) && statusPref.contains(STATUS_KEY)) {
            // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
            // constant. A missing key yields UNKNOWN.
            playlistStatus = PlaylistStatus.valueOf(statusPref.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }

        return playlistStatus;
    }

    /**
     * Sets current playlist.
     *
     * @param data Playlist to set current playlist to.
     */
    static void setCurrentPlaylist(Playlist data) {
        currentPlaylist = data;
    }

    /**
     * Saves playlist.
     *
     * @param playListToSave Reference to Playlist which is to be saved.
     * @param savedAs        File name for saved list.
     */
    private void savePlaylist(Playlist playListToSave, String savedAs) {

        // compareTo("") is positive for any non-empty string, so this requires a non-null,
        // non-empty name. Otherwise it falls through to ERROR_SAVING.
        if ((null != playListToSave)
                && (null != savedAs) && (0 < savedAs.compareTo(""))) {
            // SAVING is written again because onDestroy leaves the store running while this status
            // holds, so the write is not interrupted.
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore(playListToSave);
            if (null == playlistStore) {
                return;
            }
            try {
                playlistStore.writeToFile(this, savedAs);
                // Status is set before the broadcast, so receivers reading it see SAVED.
                setStatus(PlaylistStatus.SAVED);

                Intent saveBroadcast = new Intent();
                saveBroadcast.setAction(BROADCAST_PLAYLIST_SAVED);
                saveBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                saveBroadcast.putExtra(EXTRA_FILENAME, savedAs);

                sendBroadcast(saveBroadcast);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached on invalid arguments or an IOException. A null file name is left out of the
        // error broadcast.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(savedAs, null);
    }

    /**
     * Writes current Playlist Status to PlaylistManager Prefs
     *
     * @param newStatus New status of Playlist Management Service's task status.
     */
    private void setStatus(PlaylistStatus newStatus) {

        // The field is updated first because broadcastError reads it for EXTRA_STATUS. Callers
        // must call this before broadcasting.
        status = newStatus;

        SharedPreferences statusPref = getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
        if (null != statusPref) {
            SharedPreferences.Editor statusEditor = statusPref.edit();
            if (null != statusEditor) {
                statusEditor.putString(STATUS_KEY, newStatus.name());
                // commit writes synchronously on the worker thread, so readStatus elsewhere sees
                // the value before any broadcast that follows. A value left when the process stops
                // mid-task stays until the next setStatus.
                statusEditor.commit();
            }
        }
    }

    /**
     * Broadcasts an error from Playlist Management Service.
     *
     * @param fileName   File name is required with Save and Load Intent Actions.
     * @param playlistId Playlist ID is required with Expansion Intent Action.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent errorBroadcast;

        /*
         * Broadcast an error from Playlist Management Service.
         */
        errorBroadcast = new Intent();
        errorBroadcast.setAction(BROADCAST_ERROR);
        errorBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        errorBroadcast.putExtra(EXTRA_STATUS, status.name());

        if (null != fileName) {
            errorBroadcast.putExtra(EXTRA_FILENAME, fileName);
        }
        if (null != playlistId) {
            errorBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(errorBroadcast);
    }

    /**
     * Provides means of monitoring if a playlist is expanding.
     *
     * @param applicationContext Appropriate context,
     *                           such as an activity or service context.
     * @return true if status is expanding.
     */
    static boolean isExpanding(ContextWrapper applicationContext) {

        // Reads the persisted value, not the field, so it works without a reference to the running
        // service.
        return readStatus(applicationContext) == PlaylistStatus.EXPANDING;
    }

    /**
     * Provides means of monitoring if a playlist is loading or expanding.
     *
     * @param applicationContext Appropriate context,
     *                           such as an activity or service context.
     * @return true if status is loading or expanding.
     */
    static boolean isLoadingOrExpanding(ContextWrapper applicationContext) {
        PlaylistStatus playlistStatus;

        playlistStatus = readStatus(applicationContext);

        return (PlaylistStatus.LOADING == playlistStatus)
                || (PlaylistStatus.EXPANDING == playlistStatus);
    }

    /**
     * Provides means of monitoring if a playlist is saving or expanding.
     *
     * @param applicationContext Appropriate context,
     *                           such as an activity or service context.
     * @return true if status is saving or expanding.
     */
    static boolean isSavingOrExpanding(ContextWrapper applicationContext) {
        PlaylistStatus playlistStatus;

        playlistStatus = readStatus(applicationContext);

        return (PlaylistStatus.SAVING == playlistStatus)
                || (PlaylistStatus.EXPANDING == playlistStatus);
    }

    @Override
    public void onCreate() {

        super.onCreate();

    }

    @Override
    public void onDestroy() {

        // While saving, the store is left alone so the file write completes. Otherwise a pending
        // or running read is marked cancelled.
        if (status != PlaylistStatus.SAVING) {

            if ((null != playlistStore) && (playlistStore.isPending() || playlistStore.isRunning())) {
                playlistStore.state = TaskState.CANCELLED;
            }
        }

        // The expander is cancelled whenever it is pending or running, whatever the status.
        if (null != playlistExpander) {
            if (playlistExpander.isPending() || playlistExpander.isRunning()) {
                playlistExpander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PlaylistStatus playlistStatus;
        String action;
        String playlistIdentifier, sourceFileName = null, saveAsFileName;

        if (null != intent) {

            action = intent.getAction();

            // LOADING is written first so isLoadingOrExpanding reports true for the whole load.
            if (ACTION_LOAD.equals(action)) {
                playlistStatus = PlaylistStatus.LOADING;
                setStatus(playlistStatus);
                Playlist loadPlaylist = null;

                /*
                 * Handle Playlist Load - param: Source File Name.
                 */
                sourceFileName = intent.getStringExtra(EXTRA_FILENAME);
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);
                // A null or empty name is rejected before any store is created.
                if ((null == sourceFileName) || "".equals(sourceFileName)) {
                    playlistStatus = PlaylistStatus.ERROR_LOADING;
                    setStatus(playlistStatus);

                    broadcastError(sourceFileName, null);
                } else {
                    loadPlaylist = loadPlaylist(sourceFileName, maxAge);

                    /* Should the thread have been cancelled, then receiver of broadcast
                     * may wish to ascertain whether this was because of cancellation.
                     */
                    if (cancelled
                            || ((null != playlistStore) && playlistStore.isCancelled())
                            || ((null != playlistExpander) && playlistExpander.isCancelled())) {
                        // Cancellation is checked before the result, so a cancelled load reports
                        // CANCELLED_LOADING even if a playlist was read. playlistExpander may be
                        // left over from an earlier EXPAND intent.
                        playlistStatus = PlaylistStatus.CANCELLED_LOADING;
                        setStatus(playlistStatus);

                        broadcastError(sourceFileName, null);
                    } else if (null != loadPlaylist) {
                        /* Broadcast Playlist Loaded */
                        if (null != loadPlaylist) {
                            Intent loadBroadcast;

                            loadBroadcast = new Intent();
                            loadBroadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadBroadcast.addCategory(Intent.CATEGORY_DEFAULT);

                            // The shared playlist is replaced before sending, so receivers calling
                            // getCurrentPlaylist get the new list.
                            setCurrentPlaylist(loadPlaylist);

                            loadBroadcast.putExtra(EXTRA_FILENAME, sourceFileName);
                            sendBroadcast(loadBroadcast);
                        }
                    } else {
                        Intent loadNotBroadcast;

                        loadNotBroadcast = new Intent();
                        loadNotBroadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        loadNotBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is STALE, NOT_FOUND, ERROR_LOADING, or FRESH when the
                        // read gave no playlist.
                        loadNotBroadcast.putExtra(EXTRA_STATUS, status.name());
                        loadNotBroadcast.putExtra(EXTRA_FILENAME, sourceFileName);

                        sendBroadcast(loadNotBroadcast);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                playlistStatus = PlaylistStatus.EXPANDING;
                setStatus(playlistStatus);

                boolean storeExpandedList = false;
                int playlistFilesId = 0, playlistTitlesId = 0,
                        playlistDescriptionsId = 0, playlistTracksId = 0;
                String[] files, titles, descriptions, types;
                Resources appResources;

                /*
                 * Playlist Expansion - params: List of track file names (lookup array resource)
                 *                              List of track titles (lookup array resource)
                 *                              List of track descriptions (lookup array resource)
                 *                              List of track types (lookup array resource)
                 *                              Target playlist expansion filename
                 */
                Playlist expanderSourcePlaylist = Radio76220_PlaylistManager.getCurrentPlaylist();
                // Expansion needs a current playlist from an earlier load or expansion. Without
                // one it ends as ERROR_EXPANDING with no playlist id.
                if (null != expanderSourcePlaylist) {
                    playlistIdentifier = expanderSourcePlaylist.getId();

                    // A missing resource id defaults to 0, and getStringArray(0) then throws
                    // Resources.NotFoundException, which is not caught here.
                    playlistFilesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    playlistTitlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    playlistDescriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    playlistTracksId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    sourceFileName = intent.getStringExtra(EXTRA_FILENAME);

                    if (!"".equals(sourceFileName)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                        storeExpandedList = true;
                    }

                    // A cancel already received ends the task before any builder is made.
                    if (cancelled) {
                        playlistStatus = PlaylistStatus.CANCELLED_EXPANDING;
                        setStatus(playlistStatus);

                        broadcastError(null, expanderSourcePlaylist.getId());
                        return;
                    } else {

                        appResources = this.getResources();
                        if (null != appResources) {
                            // Kept in a field so onStartCommand and onDestroy can cancel the
                            // build.
                            playlistExpander = new PlaylistBuilder(
                                    expanderSourcePlaylist.getId(),
                                    expanderSourcePlaylist.getTitle());
                            if (null != playlistExpander) {
                                files = appResources.getStringArray(playlistFilesId);
                                titles = appResources.getStringArray(playlistTitlesId);
                                descriptions = appResources.getStringArray(playlistDescriptionsId);
                                types = appResources.getStringArray(playlistTracksId);

                                // The result keeps the source's description, image, type and
                                // options and appends the resource arrays. The current playlist
                                // stays in place until setCurrentPlaylist below.
                                expanderSourcePlaylist = playlistExpander.setDescription(expanderSourcePlaylist.getDescription())
                                        .setImage(expanderSourcePlaylist.getImage())
                                        .setType(expanderSourcePlaylist.getType())
                                        .setOptions(expanderSourcePlaylist.getOptions())
                                        .addTracks(files, titles, descriptions, types).build();
                            } else {
                                expanderSourcePlaylist = null;
                            }
                        } else {
                            expanderSourcePlaylist = null;
                        }
                    }

                    /*
                     * Handle Expansion.
                     */
                    if ((null != playlistExpander) && playlistExpander.isCancelled()) {
                        // A builder cancel takes precedence over any list it returned.
                        playlistStatus = PlaylistStatus.CANCELLED_EXPANDING;
                        setStatus(playlistStatus);
                        broadcastError(
                                null,
                                playlistIdentifier);
                    } else if (null != expanderSourcePlaylist) {
                        playlistStatus = PlaylistStatus.EXPANDED;
                        setStatus(playlistStatus);

                        if (null != expanderSourcePlaylist) {
                            Intent expandBroadcast;

                            expandBroadcast = new Intent();
                            expandBroadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandBroadcast.addCategory(Intent.CATEGORY_DEFAULT);

                            // The shared playlist is replaced before sending, so receivers see the
                            // expanded list.
                            setCurrentPlaylist(expanderSourcePlaylist);

                            expandBroadcast.putExtra(
                                    EXTRA_PLAYLIST_ID,
                                    expanderSourcePlaylist.getId());

                            sendBroadcast(expandBroadcast);
                        }

                        /*
                         * Store expanded list
                         */
                        if (storeExpandedList) {
                            // The save runs after the EXPANDED broadcast, so the status then moves
                            // on to SAVING and then SAVED or ERROR_SAVING.
                            savePlaylist(expanderSourcePlaylist, sourceFileName);
                        }
                    } else {
                        playlistStatus = PlaylistStatus.ERROR_EXPANDING;
                        setStatus(playlistStatus);
                        broadcastError(null, playlistIdentifier);
                    }
                } else {
                    playlistStatus = PlaylistStatus.ERROR_EXPANDING;
                    setStatus(playlistStatus);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                playlistStatus = PlaylistStatus.SAVING;
                setStatus(playlistStatus);

                /*
                 * Handle Playlist Save - param: Target File Name.
                 */
                Playlist saveCurrentPlaylist = Radio76220_PlaylistManager.getCurrentPlaylist();
                saveAsFileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(saveCurrentPlaylist, saveAsFileName);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action;

        if (null != intent) {
            action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued, so a cancel
            // reaches the task running on the worker at once.
            if (ACTION_CANCEL.equals(action)) {
                // Once set, the flag stays true for the rest of this instance's life. A new
                // instance starts with false.
                cancelled = true;
                if (null != playlistStore) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (null != playlistExpander) {
                    playlistExpander.cancel();
                }
                // IntentService stops after the current task, and intents still queued are not
                // handled.
                stopSelf();
            }
        }

        // The cancel intent is still passed on. onHandleIntent has no branch for ACTION_CANCEL, so
        // it does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
