/*
 * Runs playlist load, expand and save jobs on a background worker, picked by the intent action in
 * onHandleIntent, with each outcome sent as a broadcast carrying a filename, a status name or a
 * playlist id. A load reads the file through a PlaylistLoader and accepts it only if the file's
 * age is within the limit, while an expand builds a new playlist from the shared current one plus
 * tracks from string-array resources. Each status change goes to a field and to this class's own
 * SharedPreferences file, so the static helpers can poll it. A cancel intent, handled in
 * onStartCommand on the main thread, sets the volatile flag and cancels the live loader and
 * builder.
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

public class Radio76217_PlaylistManager extends IntentService {
    /**
     * The base gives this class its own action names and preferences file, apart from
     * Radio76216_PlaylistManager.
     */
    private static final String BASE_PkGE_NAME = "com.mivorio.dev260045.app403249.Radio76217.PlaylistManager";
        /**
         * Same extra prefix as Radio76216_PlaylistManager, so receivers read the same extra keys
         * from both.
         */
        private static final String EXTRA_PkGE = "com.mivorio.dev260045.app403249.PlaylistManager.extra";
        private static final String BROADCAST_PkGE = BASE_PkGE_NAME + ".broadcast";
            private static final String BROADCAST_PLAYLIST_EXPANDED_INTENT = BROADCAST_PkGE + ".PLAYLIST_EXPANDED";
            private static final String BROADCAST_PLAYLIST_LOADED_INTENT = BROADCAST_PkGE + ".PLAYLIST_LOADED";
            private static final String BROADCAST_PLAYLIST_NOT_LOADED_INTENT = BROADCAST_PkGE + ".PLAYLIST_NOT_LOADED";
            private static final String BROADCAST_PLAYLIST_SAVED_INTENT = BROADCAST_PkGE + ".PLAYLIST_SAVED";

            private static final String BROADCAST_ERROR_INTENT = BROADCAST_PkGE + ".ERROR";
                private static final String EXTRA_FILENAME = EXTRA_PkGE + ".FILENAME";
                private static final String EXTRA_STATUS = EXTRA_PkGE + ".STATUS";

                private static final String EXTRA_PLAYLIST_ID = EXTRA_PkGE + ".PLAYLIST_ID";

        private static final String ACTION_PkGE = BASE_PkGE_NAME + ".action";
            private static final String ACTION_CANCEL = ACTION_PkGE + ".CANCEL";
            private static final String ACTION_LOAD = ACTION_PkGE + ".LOAD";
                private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PkGE + ".MAX_AGE_MILLISECS";

            private static final String ACTION_EXPAND = ACTION_PkGE + ".EXPAND";
                private static final String EXTRA_FILES_RES_ID = EXTRA_PkGE + ".FILES_RES_ID";
                private static final String EXTRA_TITLES_RES_ID = EXTRA_PkGE + ".TITLES_RES_ID";
                private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PkGE + ".DESCRIPTIONS_RES_ID";
                private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PkGE + ".TRACK_TYPES_RES_ID";
                /**
                 * Honoured only when the filename extra is not the empty string.
                 */
                private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PkGE + ".SAVE_AFTER_EXPANDING";

            private static final String ACTION_SAVE = ACTION_PkGE + ".SAVE";

        /**
         * Shared between the main thread (onStartCommand, onDestroy) and the worker thread
         * (onHandleIntent), hence volatile.
         */
        private volatile boolean cancelled;
        private volatile PlaylistBuilder expander;
        private volatile PlaylistLoader fileStore;
        /**
         * broadcastError and the not-loaded broadcast send this field's name, so a status has to
         * be set before either is sent.
         */
        private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static and outlives a single service instance; LOAD and EXPAND replace it only on success.
     */
    private static Playlist currentPlaylist;
    static Playlist getCurrentPlaylist() { return currentPlaylist; }
    static void setCurrentPlaylist(Playlist playlist) {
        Radio76217_PlaylistManager.currentPlaylist = playlist;
    }

    public Radio76217_PlaylistManager() {
        super("Radio76217_PlaylistManager");
    }

    /**
     * Returns a playlist only when the loader completed without cancel and the file is within the
     * age limit; every other path returns null with the reason in status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist result = null;
        // Stored in the field so a cancel or onDestroy can mark this loader cancelled while it
        // works.
        fileStore = new PlaylistLoader();

        if (fileStore != null) {
            try {
                // Captured before loading so load time is not counted. With a limit of 86,400,000
                // ms, lastModified 100,000,000 ms before now is STALE; a lastModified after now
                // gives a negative age and is STALE too; a limit of 0 accepts any age.
                long now = System.currentTimeMillis();
                fileStore.loadFile(this, filename);

                if (!fileStore.isCancelled() && fileStore.isCompleted()) {
                    long fileAge = now - fileStore.lastModified;
                    if (maxAgeMillis > 0 && (fileAge < 0 || fileAge > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = fileStore.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (!fileStore.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * No stored key gives UNKNOWN; a stored name that is not a PlaylistStatus constant makes
     * Enum.valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = contextWrapper.getSharedPreferences(BASE_PkGE_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            String _status = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(_status);
        }

        return status;
    }

    /**
     * A null playlist or a null or empty filename ends in ERROR_SAVING; otherwise a new loader
     * wrapping the playlist writes the file, then SAVED is stored and broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            fileStore = new PlaylistLoader(playlist);

            if (fileStore == null) {
                return;
            } else {
                try {
                    fileStore.saveFile(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED_INTENT);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * The commit is synchronous, so once this returns, readStatus in another component sees the
     * value; the write happens on the worker thread.
     */
    private void setStatus(PlaylistStatus _status) {
        status = _status;
        SharedPreferences prefs = getSharedPreferences(BASE_PkGE_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", _status.name());
                editor.commit();
            }
        }
    }

    /**
     * One action for all failures; the status extra tells them apart, and null filename or id
     * extras are left out.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR_INTENT);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) { broadcastIntent.putExtra(EXTRA_FILENAME, filename); }
        if (playlistId != null) { broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId); }
        sendBroadcast(broadcastIntent);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A loader is left alone while status is SAVING, so a save under way is not marked
        // cancelled.
        if (status != PlaylistStatus.SAVING && fileStore != null && (fileStore.isLoading() || fileStore.isSaving())) {
            fileStore.state = LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // Stored before the filename check, so pollers see a load in progress from the
                // start.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Default is 24 * 60 * 60 * 1000 = 86,400,000 ms.
                final long  maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // A cancel seen after the load takes precedence over a loaded playlist, which
                    // is then dropped and currentPlaylist stays as it was.
                    if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        // EXTRA_STATUS is what loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED_INTENT);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    } else if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED_INTENT);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = currentPlaylist;
                String expandedPlaylistId;

                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    // Saved now because playlist can become null below, and the error broadcasts
                    // still need the id.
                    expandedPlaylistId = playlist.getId();                              // id of the playlist that will be built

                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);                   // resource id of the array of files
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);                 // resource id of the array of the titles
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);     // resource id of the array of descriptions
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);       // resource id of the array of track types

                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanded = false;
                    // A null filename passes this test ("".equals(null) is false); savePlaylist
                    // later rejects it with ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanded = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        // Leaving here skips the final checks, so the cancel is reported once and
                        // no build starts.
                        return;
                    } else {
                        Resources resources = null;
                        if (playlist != null) {
                            resources = getResources();
                            if (resources != null) {
                                // Seeded with the current id and URL; kept in the field so
                                // onStartCommand can cancel the build.
                                expander = new PlaylistBuilder(playlist.getId(), playlist.getUrl());
                                if (expander != null) {
                                    // A missing resource-id extra reads as 0; all four arrays are
                                    // passed together to setTracks.
                                    final String[]  tracks = resources.getStringArray(filesResId);                  // array of track files
                                    final String[]  titles = resources.getStringArray(titlesResId);                 // array of track titles
                                    final String[]  descriptions = resources.getStringArray(descriptionsResId);     // array of track descriptions
                                    final String[]  trackTypes = resources.getStringArray(trackTypesResId);         // array of track types

                                    // The built playlist takes album, owner, current entries and
                                    // artist from the current one, with the resource tracks set on
                                    // top.
                                    playlist = expander
                                            .setAlbum(playlist.getAlbum())
                                            .setOwner(playlist.getOwner())
                                            .setEntries(playlist.getEntries())                            // copy the current entries
                                            .setArtist(playlist.getArtist())
                                        // tracks from the resource arrays
                                            .setTracks(tracks, titles, descriptions, trackTypes)
                                            .build();
                                } else {
                                    playlist = null;
                                }
                            } else {
                                playlist = null;
                            }
                        }
                    }

                    // A builder cancelled while building counts as cancelled, whatever build
                    // returned.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, expandedPlaylistId);
                    } else if (playlist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, expandedPlaylistId);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED_INTENT);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        if (playlist != null && saveAfterExpanded) {
                            // Runs in the same worker call, so SAVED or ERROR_SAVING is stored and
                            // broadcast after EXPANDED.
                            savePlaylist(playlist, filename);
                        }
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Stored before savePlaylist validates, so a null currentPlaylist or filename goes
                // SAVING then ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (fileStore != null) { fileStore.state = LoaderState.CANCELLED; }
                if (expander != null) { expander.cancel(); }
                // Leads to onDestroy, which repeats the cancel for a loader or builder still busy.
                stopSelf();
            }
        }
        // The cancel intent is still queued afterwards; onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
