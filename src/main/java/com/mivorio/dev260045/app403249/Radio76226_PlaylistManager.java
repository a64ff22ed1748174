/*
 * Runs playlist jobs on a background worker: LOAD reads a saved playlist and checks its age,
 * EXPAND rebuilds the current playlist with tracks from four string-array resources, and SAVE
 * writes the current playlist to a file. Each step records its progress in a private preferences
 * file through setStatus, so the static query helpers can read it from any context, and each
 * reports its result or failure as a broadcast. The loaded or expanded playlist sits in a static
 * field, so EXPAND and SAVE act on whatever an earlier LOAD or EXPAND left there. A CANCEL intent
 * is handled at once in onStartCommand, which flags the live store and builder and stops the
 * service.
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

public class Radio76226_PlaylistManager extends IntentService {

    /**
     * Set only by a CANCEL intent on the main thread and read on the worker thread. Nothing here
     * clears it, so once true, every later LOAD in this instance reports CANCELLED_LOADING and
     * every EXPAND stops before building.
     */
    private volatile boolean cancelled;
    /**
     * Mirror of the last value passed to setStatus. broadcastError and the NOT_LOADED broadcast
     * send it, so the failure status must be set before either is sent; onDestroy reads it to
     * spare a save in progress.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Store used by the latest load or save, kept in a field so onStartCommand and onDestroy on
     * the main thread can mark it cancelled while the worker uses it.
     */
    private volatile PlaylistStore loader;
    private volatile PlaylistBuilder expander;
    /**
     * Static, so every instance shares it and it outlives a stopped service; LOAD and EXPAND
     * replace it, EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;

    public Radio76226_PlaylistManager() {
        super("Radio76226_PlaylistManager");
    }

    /* package */ static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns a playlist only when the read was neither cancelled nor failed and the data is young
     * enough; otherwise null with status STALE, NOT_FOUND or ERROR_LOADING. A cancelled read
     * returns null and leaves the status for the caller. Example: maxAge 86400000, now 90000000,
     * stored timestamp 1000000 gives age 89000000, above the limit, so STALE and no playlist.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playList = null;

        // load a playlist
        loader = new PlaylistStore();
        if (loader == null) return playList;

        try {
            // Taken before the read, so the age is measured from when loading began.
            long now = System.currentTimeMillis();
            loader.readFromFile(this, filename);
            if (!loader.isCancelled() && !loader.hasFailed()) {
                long age = now - loader.timestamp;
                // A maxAge of zero or less turns the check off; a negative age, from a timestamp
                // later than now, counts as stale like an old one.
                if (maxAge > 0 && (age < 0 || age > maxAge)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playList = loader.createPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } else if (loader.hasFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playList;
    }

    /* package */ static PlaylistStatus readStatus(ContextWrapper cx) {
        // Lets other components poll progress without binding to the service; gives UNKNOWN when
        // nothing was stored. valueOf throws IllegalArgumentException if the stored text is not a
        // PlaylistStatus constant name.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // This preferences name must match the one setStatus writes to, or the status is never
        // seen.
        SharedPreferences prefs = cx.getSharedPreferences("com.mivorio.dev260045.app403249.Radio76226.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null
                && prefs.contains("STATUS")) {    // read the status
            return PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        } else {
            return status;
        }
    }

    /* package */ static void setCurrentPlaylist(Playlist pl) {
        currentPlaylist = pl;
    }

    /**
     * A null playlist (nothing loaded or expanded yet) or a null or empty filename fails before
     * any store is made, with ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist pl, String filename) {
        if (pl == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        loader = new PlaylistStore(pl);
        if (loader == null) return;

        try {
            loader.writeToFile(this, filename);
            setStatus(PlaylistStatus.SAVED);
            Intent intent = new Intent();
            intent.setAction("com.mivorio.dev260045.app403249.Radio76226.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(intent);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates the field first, then the stored copy; commit writes before returning, so a
     * readStatus call right after sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app403249.Radio76226.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Carries the current status field, so callers set the failure status first. Filename and
     * playlist id are added only when non-null, so receivers must allow for either being absent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app403249.Radio76226.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null) intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(intent);
    }

    /* package */ static boolean isExpanding(ContextWrapper cx) {
        // Only EXPANDING counts; the finished EXPANDED state gives false.
        return readStatus(cx) == PlaylistStatus.EXPANDING;
    }

    /* package */ static boolean isLoadingOrExpanding(ContextWrapper cx) {
        PlaylistStatus status = readStatus(cx);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    /* package */ static boolean isSavingOrExpanding(ContextWrapper cx) {
        PlaylistStatus status = readStatus(cx);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // On teardown a pending or running store is cancelled unless status is SAVING, so a save
        // is left to finish; a pending or running builder is always cancelled.
        if (status != PlaylistStatus.SAVING    // don't cancel a playlist save
                && loader != null
                && (loader.isPending() || loader.isRunning())) {    // loading or saving
            loader.state = TaskState.CANCELLED;            // cancel any in progress
        }
        if (expander != null    // expanding
                && (expander.isPending() || expander.isRunning())) {
            expander.cancel();    // cancel any in progress
        }
        super.onDestroy();
    }

    /**
     * Runs on the single worker thread, one queued intent at a time, so LOAD, EXPAND and SAVE
     * never overlap; only CANCEL reaches the instance concurrently, through onStartCommand.
     */
    @Override
    protected void onHandleIntent(Intent i) {
        if (i == null) return;

        String action = i.getAction();

        if ("com.mivorio.dev260045.app403249.Radio76226.PlaylistManager.action.LOAD".equals(action)) {
            setStatus(PlaylistStatus.LOADING);

            // load playlist
            String filename = i.getStringExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME");
            // Default age limit 86400000 ms, which is 24 hours.
            long maxAge = i.getLongExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist pl = loadPlaylist(filename, maxAge);

            // Checked after the load, so a cancel that arrived mid-read wins even if a playlist
            // came back. The expander test looks at a builder left over from an earlier EXPAND.
            if (cancelled
                    || (loader != null && loader.isCancelled())
                    || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            } else {
                if (pl != null) {    // broadcast to let know the playlist was loaded
                    if (pl != null) {
                        Intent intent = new Intent();
                        intent.setAction("com.mivorio.dev260045.app403249.Radio76226.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before the broadcast so a receiver calling getCurrentPlaylist
                        // sees the new playlist.
                        setCurrentPlaylist(pl);
                        intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(intent);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setAction("com.mivorio.dev260045.app403249.Radio76226.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Here status is what loadPlaylist set: STALE, NOT_FOUND or ERROR_LOADING.
                    intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.STATUS", status.name());
                    intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);
                }
            }
        } else if ("com.mivorio.dev260045.app403249.Radio76226.PlaylistManager.action.EXPAND".equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            // expand playlist
            Playlist source = getCurrentPlaylist();
            if (source != null) {
                String sourceId = source.getId();
                // Missing extras give id 0, which names no resource, so getStringArray would throw
                // Resources.NotFoundException; all four ids must be supplied.
                int filesResId = i.getIntExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = i.getIntExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descResId = i.getIntExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int typesResId = i.getIntExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String filename = i.getStringExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME");
                // A null filename passes this test, so save can be true; savePlaylist then rejects
                // it with ERROR_SAVING.
                boolean save = !"".equals(filename)
                        && i.getBooleanExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                Playlist pl = null;
                // Returns here so no second error broadcast follows.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, source.getId());
                    return;
                } else if (source != null) {
                    Resources res = getResources();
                    if (res != null) {
                        // Stored in the field before building so a CANCEL can reach it. Id and
                        // title come from the constructor, then image, description, options and
                        // tracks from four parallel arrays.
                        expander = new PlaylistBuilder(source.getId(), source.getTitle());
                        if (expander != null) {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descs = res.getStringArray(descResId);
                            String[] types = res.getStringArray(typesResId);
                            pl = expander.setImage(source.getImage())
                                .setDescription(source.getDescription())
                                .setOptions(source.getOptions())
                                .addTracks(files, titles, descs, types)
                                .build();
                        }
                    }
                }
                // A cancel during the build wins over a built result.
                if (expander != null && expander.isCancelled()) {    // cancelled
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, sourceId);
                } else if (pl != null) {    // broadcast to let know the playlist was expanded
                    setStatus(PlaylistStatus.EXPANDED);
                    if (pl != null) {
                        Intent intent = new Intent();
                        intent.setAction("com.mivorio.dev260045.app403249.Radio76226.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        setCurrentPlaylist(pl);
                        intent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.PLAYLIST_ID", pl.getId());
                        sendBroadcast(intent);
                    }
                    // Runs after the EXPANDED broadcast, so status then moves through SAVING to
                    // SAVED or ERROR_SAVING.
                    if (save) savePlaylist(pl, filename);
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, sourceId);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        } else if ("com.mivorio.dev260045.app403249.Radio76226.PlaylistManager.action.SAVE".equals(action)) {
            // Fails with ERROR_SAVING when no playlist is current.
            setStatus(PlaylistStatus.SAVING);
            String filename = i.getStringExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME");
            savePlaylist(getCurrentPlaylist(), filename);
        } else if ("com.mivorio.dev260045.app403249.Radio76226.PlaylistManager.action.CANCEL".equals(action)) {
            // do nothing, cancel is only for onStartCommand
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so CANCEL acts while a job is still
     * running. The super call still queues it, and onHandleIntent ignores it; stopSelf leads to
     * onDestroy.
     */
    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        if (i != null && "com.mivorio.dev260045.app403249.Radio76226.PlaylistManager.action.CANCEL".equals(i.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = TaskState.CANCELLED;        // cancel any in progress
            }
            if (expander != null) {
                expander.cancel();        // cancel any in progress
            }
            stopSelf();
        }

        return super.onStartCommand(i, flags, startId);
    }
}
