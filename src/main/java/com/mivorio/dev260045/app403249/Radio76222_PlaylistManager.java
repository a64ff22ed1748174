package com.mivorio.dev260045.app403249;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that runs LOAD, EXPAND and SAVE requests one at a time on its worker thread, in
 * arrival order. CANCEL is acted on in onStartCommand on the main thread, so it can reach a task
 * that is already running. Status is persisted to preferences so other components can read it
 * through the static queries.
 */
public class Radio76222_PlaylistManager extends IntentService {

    /** Current status of the playlist manager */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /** Was the current operation cancelled */
    private volatile boolean cancelled;
    /** Playlist loader aka. the file store. */
    private volatile PlaylistStore fileStore;
    /** Playlist file expander */
    private volatile PlaylistBuilder expander;
    /** The currently loaded playlist */
    private static Playlist currentPlaylist;

    /**
     * Getter method for a reference to the current playlist.
     * @return a reference to the current playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads a playlist from a file. If the playlist is older than maxAgeMillis it will
     * not be returned and the status is set to STALE. The status is set to FRESH if the
     * playlist was loaded successfully.
     * @param filename filename to load the playlist from
     * @param maxAgeMillis maximum age before a playlist is considered stale.
     * @return loaded playlist or {@code null} if the playlist could not be loaded.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist playlist = null;

        this.fileStore = new PlaylistStore();
        if (null != this.fileStore) {
            try {
                // Taken before loading, so time spent reading the file does not count toward the
                // playlist's age.
                final long timestampNow = System.currentTimeMillis();
                this.fileStore.readFromFile(this, filename);
                // Null is returned if the store ends cancelled or failed without throwing; a failed
                // store sets ERROR_LOADING, a cancelled one keeps the status set before this call.
                if (!this.fileStore.isCancelled() && !this.fileStore.hasFailed()) {
                    // Check playlist freshness
                    final long playlistAge = timestampNow - this.fileStore.timestamp;
                    // A maxAgeMillis of zero or less turns the age check off. A negative age means
                    // the stored timestamp is in the future, which is also treated as stale.
                    // Example: with maxAgeMillis 86,400,000 (24 h), a file written 25 h ago has
                    // age 90,000,000, so it is STALE and null is returned.
                    if (maxAgeMillis > 0 && (playlistAge < 0 || playlistAge > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = this.fileStore.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (this.fileStore.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Gets the status of the PlaylistManager service. The playlist status is persisted
     * in the PlaylistManagers preferences.
     * @param context context to be used during preference access
     * @return current status of the PlaylistManager service. If the status cannot be
     * retrieved from the preferences PlaylistStatus.UNKNOWN is returned.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        // The preference file name and "STATUS" key must match setStatus, or readers only ever see
        // UNKNOWN. The name is specific to this class, so each PlaylistManager class keeps its own
        // status.
        final SharedPreferences prefs = context.getSharedPreferences(
                "com.mivorio.dev260045.app403249.Radio76222.PlaylistManager",
                Context.MODE_PRIVATE);
        if (null != prefs && prefs.contains("STATUS")) {
            playlistStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    /**
     * Sets the specified playlist as the current playlist.
     * @param playlist playlist to set as current playlist, can be {@code null}.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves a playlist into a file.
     * @param playlist playlist to be saved
     * @param filename filename where to store the playlist
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        // A null playlist, or a null or empty filename, falls through to ERROR_SAVING plus an
        // error broadcast. So does an IOException.
        if (null != playlist && null != filename && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            this.fileStore = new PlaylistStore(playlist);
            if (null == this.fileStore) {
                return;
            }
            try {
                this.fileStore.writeToFile(this, filename);
                setStatus(PlaylistStatus.SAVED);
                final Intent saved = new Intent();
                saved.setAction("com.mivorio.dev260045.app403249.Radio76222.PlaylistManager.broadcast.PLAYLIST_SAVED");
                saved.addCategory(Intent.CATEGORY_DEFAULT);
                saved.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", filename);
                this.sendBroadcast(saved);
                // Returning here keeps a successful save from reaching the error path below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Sets the status of the PlaylistManager service to the specified value.
     * @param playlistStatus status to set the PlaylistManager service to.
     */
    private void setStatus(final PlaylistStatus playlistStatus) {
        // The field is set first because broadcastError reads status.name() from it.
        this.status = playlistStatus;
        final SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev260045.app403249.Radio76222.PlaylistManager",
                Context.MODE_PRIVATE);
        if (null != prefs) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (null != editor) {
                editor.putString("STATUS", playlistStatus.name());
                // commit() writes synchronously, so getStatus sees the new value as soon as this
                // returns. This runs on the worker thread, where blocking is acceptable.
                editor.commit();
            }
        }
    }

    /**
     * Broadcast a PlaylistManager error. The PlaylistManagers error broadcast is
     * capable of transmitting the following information:
     * <ul>
     * <li>status: status of the PlaylistManager service.</li>
     * <li>filename: filename of the affected playlist file, if available</li>
     * <li>id: id of the affected playlist, if available</li>
     * </ul>
     * @param filename filename of the playlist file that could not be processed
     * @param playlistId playlist id of the current playlist or {@code null} if no
     *                   playlist was loaded or added
     */
    private void broadcastError(final String filename, final String playlistId) {
        // Reads the status field, so callers set the status before calling this. Filename and
        // playlist id extras are added only when non-null.
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app403249.Radio76222.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.STATUS", status.name());
        if (null != filename) {
            intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", filename);
        }
        if (null != playlistId) {
            intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.sendBroadcast(intent);
    }

    /**
     * Queries the PlaylistManager service if the current status is EXPANDING.
     * @param context context to be used for accessing the PlaylistManager service preferences
     * @return {@code true} if the current status is EXPANDING, otherwise {@code false}
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Queries the PlaylistManager service if the current status is LOADING or EXPANDING.
     * @param context context to be used for accessing the PlaylistManager service preferences
     * @return {@code true} if the current status is LOADING or EXPANDING
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus playlistStatus = getStatus(context);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Queries the PlaylistManager service if the current status is SAVING or EXPANDING.
     * @param context context to be used for accessing the PlaylistManager service preferences
     * @return {@code true} if the current status is SAVING or EXPANDING
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus playlistStatus = getStatus(context);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Constructor for the PlaylistManager service.
     */
    public Radio76222_PlaylistManager() {
        // The name is used for the IntentService worker thread.
        super("Radio76222_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store that is saving is not flagged, so a save in progress is left to finish. Only a
        // load or a build still pending or running is cancelled.
        if (this.status != PlaylistStatus.SAVING && null != this.fileStore && (this.fileStore.isRunning() || this.fileStore.isPending())) {
            this.fileStore.state = TaskState.CANCELLED;
        }
        if (null != this.expander && (this.expander.isRunning() || this.expander.isPending())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (null != intent) {
            final String action = intent.getAction();

            if ("com.mivorio.dev260045.app403249.Radio76222.PlaylistManager.action.LOAD".equals(action)) {
                 // Load a playlist file
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME");
                // The default maximum age is 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in
                // int arithmetic.
                final long maxAge = intent.getLongExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
                if (null != filename && !"".equals(filename)) {
                    final Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked after the load returns, so even a playlist that
                    // loaded successfully is discarded here.
                    if (cancelled || (null != this.fileStore && this.fileStore.isCancelled()) || (null != this.expander && this.expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (null != loadedPlaylist) {
                            if (null != loadedPlaylist) {
                                final Intent loaded = new Intent();
                                loaded.setAction("com.mivorio.dev260045.app403249.Radio76222.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                loaded.addCategory(Intent.CATEGORY_DEFAULT);
                                // The current playlist is replaced before the broadcast, so
                                // receivers calling getCurrentPlaylist get the new one.
                                currentPlaylist = loadedPlaylist;
                                loaded.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", filename);
                                this.sendBroadcast(loaded);
                            }
                        } else {
                            final Intent notLoaded = new Intent();
                            notLoaded.setAction("com.mivorio.dev260045.app403249.Radio76222.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            notLoaded.addCategory(Intent.CATEGORY_DEFAULT);

                            // Carries the status left by loadPlaylist: STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            notLoaded.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.STATUS", status.name());
                            notLoaded.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", filename);
                            this.sendBroadcast(notLoaded);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if ("com.mivorio.dev260045.app403249.Radio76222.PlaylistManager.action.EXPAND".equals(action)) {
                 // Expand an existing playlist
                setStatus(PlaylistStatus.EXPANDING);
                Playlist expandedPlaylist = null;

                // A local snapshot keeps the source fixed even if setCurrentPlaylist is called
                // during expansion.
                final Playlist sourcePlaylist = currentPlaylist;
                String sourcePlaylistId = null;
                if (null != sourcePlaylist) {
                    sourcePlaylistId = sourcePlaylist.getId();

                    // All four resource id extras are expected. 0 is not a valid resource id.
                    final int filesResId = intent.getIntExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String expandedFilename = intent.getStringExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME");
                    // A missing filename (null) still passes this test. savePlaylist then rejects
                    // it and reports ERROR_SAVING after EXPANDED.
                    final boolean saveAfterExpanding = !"".equals(expandedFilename) &&
                            intent.getBooleanExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.getId());
                        return;
                    }
                    else if (null != sourcePlaylist) {
                        final Resources resources = this.getResources();
                        if (null != resources) {
                            this.expander = new PlaylistBuilder(sourcePlaylist.getId(), sourcePlaylist.getTitle());
                            // Expand base playlist by adding the file defs from the passed in resource arrays
                            if (null != this.expander) {
                                final String[] filesList = resources.getStringArray(filesResId);
                                final String[] titlesList = resources.getStringArray(titlesResId);
                                final String[] descriptionsList = resources.getStringArray(descriptionsResId);
                                final String[] trackTypesList = resources.getStringArray(trackTypesResId);

                                // The builder copies the repeat mode from the source, then
                                // appends the entries from the four resource arrays.
                                expandedPlaylist = this.expander
                                        .setRepeatMode(sourcePlaylist.getRepeatMode())
                                        .addTracks(filesList, titlesList, descriptionsList, trackTypesList)
                                        .build();
                            }
                        }
                    }

                    // The expander's flag is set by cancel() from onStartCommand or onDestroy
                    // while build runs.
                    if (null != this.expander && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylistId);
                    } else {
                        if (null != expandedPlaylist) {
                            // Broadcast successful playlist expansion
                            setStatus(PlaylistStatus.EXPANDED);
                            if (null != expandedPlaylist) {
                                final Intent expanded = new Intent();
                                expanded.setAction("com.mivorio.dev260045.app403249.Radio76222.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                expanded.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = expandedPlaylist;
                                expanded.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                                this.sendBroadcast(expanded);
                            }

                            // Save expanded playlist if requested
                            if (saveAfterExpanding) {
                                savePlaylist(expandedPlaylist, expandedFilename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, sourcePlaylistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if ("com.mivorio.dev260045.app403249.Radio76222.PlaylistManager.action.SAVE".equals(action)) {
                // Save the specified playlist
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME");
                // Saves the shared current playlist. The intent only supplies the filename.
                savePlaylist(currentPlaylist, filename);

            } else if ("com.mivorio.dev260045.app403249.Radio76222.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancel a pending operation
                // Currently handled during onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev260045.app403249.Radio76222.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancel the pending operation
                cancelled = true;
                if (null != this.fileStore) {
                    this.fileStore.state = TaskState.CANCELLED;
                }
                if (null != this.expander) {
                    this.expander.cancel();
                }
                // Stops the service even with intents still queued. onDestroy then cancels any
                // pending or running task.
                stopSelf();
            }
        }

        // Calling super queues the intent for onHandleIntent, CANCEL included.
        return super.onStartCommand(intent, flags, startId);
    }

}
