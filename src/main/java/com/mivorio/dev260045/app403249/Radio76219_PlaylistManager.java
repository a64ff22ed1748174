/*
 * Loads, expands and saves one shared playlist in the background, handling each request in turn on
 * the IntentService worker thread and leaving the result in a static field that getCurrentPlaylist
 * returns. Progress is kept in two places: the status field, which error broadcasts copy, and
 * private SharedPreferences, which the static isLoading, isSaving and isExpanding checks read from
 * any context. LOAD fills the shared playlist, EXPAND adds tracks from resource arrays to it and
 * may save the result, and SAVE writes it to a named file. CANCEL is handled in onStartCommand on
 * the main thread, which flags the store and builder the worker may be using.
 */
package com.mivorio.dev260045.app403249;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This service manipulates playlists (loading, expanding, and saving) in the background and
 * updates the status of those operations to other components of the app.
 */
public class Radio76219_PlaylistManager extends IntentService {

    /**
     * Parameters for the different intents
     * "extra" -> refers to information provided via an Intent
     * "broadcast" -> refers to broadcast actions sent by this service
     * Commands (action names):
     */
    public static final String ACTION_LOAD = "com.mivorio.dev260045.app403249.Radio76219.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.mivorio.dev260045.app403249.Radio76219.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.mivorio.dev260045.app403249.Radio76219.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.mivorio.dev260045.app403249.Radio76219.PlaylistManager.action.CANCEL";
    //----------------------------------------------------------------------------------------------
    // EXTRAS
    public static final String EXTRA_FILENAME = "com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME";

    /**
     * Stale limit in milliseconds for LOAD. When left out it becomes one day, and a value of zero
     * or less accepts data of any age.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev260045.app403249.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Read only by EXPAND, and only honoured when EXTRA_FILENAME is not an empty string.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev260045.app403249.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * These four ids name string-array resources. EXPAND reads all four at once and passes them to
     * addTracks side by side.
     */
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev260045.app403249.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev260045.app403249.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev260045.app403249.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev260045.app403249.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    // BROADCAST MESSAGES
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev260045.app403249.Radio76219.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Its EXTRA_STATUS extra explains why LOAD produced no playlist.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev260045.app403249.Radio76219.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev260045.app403249.Radio76219.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev260045.app403249.Radio76219.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Error broadcasts always carry EXTRA_STATUS; the filename and playlist id extras are added
     * only when they are not null.
     */
    public static final String BROADCAST_ERROR = "com.mivorio.dev260045.app403249.Radio76219.PlaylistManager.broadcast.ERROR";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev260045.app403249.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.mivorio.dev260045.app403249.PlaylistManager.extra.STATUS";
    /**
     * Preferences file that holds the persisted status. Its name differs from the one in the
     * Radio76218 service, so the two keep separate statuses.
     */
    public static final String SHARED_PREFERENCES_NAME = "com.mivorio.dev260045.app403249.Radio76219.PlaylistManager";
    public static final String SHARED_PREFERENCES_STATUS_KEY = "STATUS";
         /**
          * Shared by every instance in the process, so the last loaded or expanded playlist stays
          * available after this service stops.
          */
         private static Playlist currentPlaylist;

    /**
     * Holds the read or write in progress. It is volatile because main-thread callbacks mark it
     * cancelled while the worker uses it.
     */
    private volatile PlaylistStore storage;
    /**
     * Builder of the running or latest EXPAND, kept as a field so that onStartCommand and
     * onDestroy can cancel it from the main thread.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Once a CANCEL sets this, no method here sets it back to false.
     */
    private volatile boolean cancelled;
    /**
     * Last status set; broadcastError and the NOT_LOADED broadcast send its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    public Radio76219_PlaylistManager() {
        super("Radio76219_PlaylistManager");
    }
           static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

        /**
         * Returns the playlist only when the read was not cancelled, did not fail and the data is
         * fresh. Otherwise it returns null and the reason is in the status. A failed read that
         * throws nothing sets ERROR_LOADING; a cancelled one leaves the status at LOADING.
         */
        private Playlist loadPlaylist(String filename, long stalePeriod) {
        // Try loading the current playlist from storage
        Playlist playlist = null;
        storage = new PlaylistStore();
        if (storage != null) {
            try {
                // Record when loading began
                long timeLoadingBegan = System.currentTimeMillis();
                // READ the file
                storage.readFromFile(this, filename);
                // Make sure we didn't cancel it while we were waiting
                if (!storage.isCancelled() && !storage.hasFailed()) {
                    // Example: reading starts at 5,000,000 and the stored timestamp is 4,000,000,
                    // so the age is 1,000,000 ms. With a limit of 600,000 the data is STALE and no
                    // playlist is built.
                    long dataAgeMillisecs = timeLoadingBegan - storage.timestamp;
                    // If there is a STALE period and the data is older than the max expected age
                    if (stalePeriod > 0 && (dataAgeMillisecs < 0 || dataAgeMillisecs > stalePeriod)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = storage.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (storage.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException extends IOException, so it must be caught first to be
                // reported as NOT_FOUND and not as ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

        /**
         * Returns UNKNOWN until a status has been stored. Any stored text must be an exact
         * PlaylistStatus name, or valueOf throws IllegalArgumentException.
         */
        static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        if (preferences != null && preferences.contains(SHARED_PREFERENCES_STATUS_KEY)) {
            playlistStatus = PlaylistStatus.valueOf(
                    preferences.getString(SHARED_PREFERENCES_STATUS_KEY,
                            PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }
    
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

        /**
         * Saves through a fresh PlaylistStore. A null playlist, a null or empty filename, or an
         * IOException each lead to ERROR_SAVING and an error broadcast with the filename. Only a
         * finished write reaches SAVED and BROADCAST_PLAYLIST_SAVED.
         */
        private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The new store replaces the storage field, so a later CANCEL or onDestroy sees this
            // write. onDestroy leaves it alone while the status is SAVING.
            storage = new PlaylistStore(playlist);
            if (storage == null) {
                return;
            }
            try {
                // Save the file
                storage.writeToFile(this, filename);
                setStatus(PlaylistStatus.SAVED);
                // Let other components know it has been saved
                Intent localIntent = new Intent();
                localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                localIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(localIntent);
                return; // Success!
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }


    /**
     * Sets the field and persists the same name. commit is synchronous, so other components that
     * call readStatus see the value as soon as this returns.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        status = playlistStatus;

        SharedPreferences preferences = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(SHARED_PREFERENCES_STATUS_KEY, playlistStatus.name());
                editor.commit();
            }
        }
    }

        /**
         * The status extra comes from the field, not from a parameter, so the failure status must
         * be set before this is called.
         */
        private void broadcastError(String filename, String id) {
        // Broadcast the error message together with the current status
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            localIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (id != null) {
            localIntent.putExtra(EXTRA_PLAYLIST_ID, id);
        }
        sendBroadcast(localIntent);
    }

        static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

        /**
         * Returns true for EXPANDING as well as LOADING. isSaving also treats EXPANDING as saving,
         * since an EXPAND can end with a save.
         */
        static boolean isLoading(ContextWrapper context) {
        PlaylistStatus playlistStatus = readStatus(context);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

        static boolean isSaving(ContextWrapper context) {
        PlaylistStatus playlistStatus = readStatus(context);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }
    
        @Override
    public void onCreate() {
        super.onCreate();
        
    }
		
        @Override
    public void onDestroy() {
        // A store is spared while the status is SAVING, so a write is not cut short by destroy.
        // Pending or running reads and builds are cancelled.
        if (status != PlaylistStatus.SAVING
                && storage != null && (storage.isPending() || storage.isRunning())) {
            storage.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    
        @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService delivers intents here one at a time on its worker thread, so the three
        // actions never run at once in one instance.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                long staleTimeout = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                // An empty or missing filename is not read at all and is reported as
                // ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    Playlist track = loadPlaylist(filename, staleTimeout);
                    // Loading was cancelled
                    if (cancelled || storage != null && storage.isCancelled() || expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    // It's still possible we failed to load the playlist
                    if (track != null) {
                        if (track != null) {
                            Intent localIntent = new Intent();
                            localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Store the current playlist so other components can access it
                            setCurrentPlaylist(track);
                            localIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(localIntent);
                        }
                        return;
                    } else {
                        // Failed to load the track - let other components know
                        Intent localIntent = new Intent();
                        // The status extra holds STALE, NOT_FOUND or ERROR_LOADING.
                        localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        localIntent.putExtra(EXTRA_STATUS, status.name());
                        localIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(localIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                return;
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPAND starts from the shared playlist; without one, it reports ERROR_EXPANDING
                // with no id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist track = getCurrentPlaylist();
                if (track != null) {
                    String id = track.getId();
                    // Load up the info about which list to access
                    final int files = intent.getIntExtra(Radio76219_PlaylistManager.EXTRA_FILES_RES_ID, 0);
                    final int titles = intent.getIntExtra(Radio76219_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
                    final int descs = intent.getIntExtra(Radio76219_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int types = intent.getIntExtra(Radio76219_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(Radio76219_PlaylistManager.EXTRA_FILENAME);
                    boolean save = false;
                    // If we are supposed to save after expanding
                    if (!"".equals(filename)
                            && intent.getBooleanExtra(Radio76219_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false)) {
                        save = true;
                    }
                    Playlist expanded = null;
                    // A cancel seen here skips the build and is reported once; the checks below
                    // use the status to avoid a second report.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, track.getId());
                    } else if (track != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The builder keeps the original id and name and copies the
                            // playlist's settings. It then appends the tracks from the four
                            // resource arrays.
                            expander = new PlaylistBuilder(track.getId(), track.getTitle());
                            if (expander != null) {
                                String[] fileNames = resources.getStringArray(files);
                                String[] trackTitles = resources.getStringArray(titles);
                                String[] descriptions = resources.getStringArray(descs);
                                String[] trackTypes = resources.getStringArray(types);
                                expanded = expander.setDescription(track.getDescription())
                                        .setImage(track.getImage())
                                        .setType(track.getType())
                                        .setOptions(track.getOptions())
                                        .addTracks(fileNames, trackTitles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // An earlier cancel is skipped here. Otherwise a builder cancelled during
                    // build is reported as CANCELLED_EXPANDING with the playlist id.
                    if (status != PlaylistStatus.CANCELLED_EXPANDING && expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expanded != null) {
                            Intent localIntent = new Intent();
                            localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before the broadcast, so receivers
                            // that read it get the expanded version.
                            setCurrentPlaylist(expanded);
                            localIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
                            sendBroadcast(localIntent);
                        }
                        // Saving follows the EXPANDED broadcast and moves the status on to SAVING
                        // and then to SAVED or ERROR_SAVING.
                        if (save) {
                            savePlaylist(expanded, filename);
                        }
                    } else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                return;
            } else if (ACTION_SAVE.equals(action)) {
                // Saves the current shared playlist; with none stored, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = Radio76219_PlaylistManager.getCurrentPlaylist();
                final String filename = intent.getStringExtra(Radio76219_PlaylistManager.EXTRA_FILENAME);

                savePlaylist(playlist, filename);

            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }
    
    
        @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread for every start request before the intent is queued, which lets
        // a CANCEL reach a LOAD or EXPAND already running on the worker.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (storage != null) {
                storage.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Stopping leads to onDestroy, which again cancels any store or builder still pending
            // or running.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
