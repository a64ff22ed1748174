/*
 * Handles playlist LOAD, EXPAND and SAVE requests serially on an IntentService worker thread,
 * reporting each result as a broadcast. onHandleIntent dispatches on the action. LOAD reads and
 * age-checks a file through PlaylistStore. EXPAND rebuilds the shared current playlist via
 * PlaylistBuilder from string-array resources. SAVE writes the current playlist to a file.
 * setStatus keeps an instance field and a SharedPreferences entry in step, which lets the static
 * query methods report progress without a service instance. CANCEL is handled in onStartCommand,
 * which sets a flag and cancels the active store or builder before the worker notices.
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

/**
 * {@link IntentService} that loads, expands and saves playlists on a worker
 * thread and reports the results through broadcasts.
 */
public class Radio76210_PlaylistManager extends IntentService {

    /**
     * Private SharedPreferences file holding one STATUS entry that mirrors the latest
     * PlaylistStatus for readers anywhere in the app.
     */
    private static final String PREFS_NAME = "com.mivorio.dev260045.app403249.Radio76210.PlaylistManager";

    /**
     * Static, so the playlist from a LOAD or EXPAND survives this instance and feeds later EXPAND
     * and SAVE requests and getCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Volatile because the main thread, in onStartCommand and onDestroy, cancels the store the
     * worker thread last placed here.
     */
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistBuilder playlistExpander;
    /**
     * In-memory copy of the last status set. broadcastError, the PLAYLIST_NOT_LOADED broadcast and
     * the cancel guard in EXPAND all read it, so it must be set before they run.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Raised only by a CANCEL intent and never reset in this class, so it stays true for the rest
     * of this instance's life.
     */
    private volatile boolean cancelled;

    public Radio76210_PlaylistManager() {
        // The string names the worker thread that IntentService creates.
        super("Radio76210_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads fileName through a fresh PlaylistStore and returns a playlist only if the read
     * succeeded, was not cancelled and the data is within maxAgeMillis; a limit of zero or less
     * accepts any age. On every other outcome it returns null and records why in status.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist result = null;
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // Sampled before reading, so the age counts from the start of the read.
                long now = System.currentTimeMillis();
                playlistStore.readFromFile(this, fileName);
                // If the store reports cancelled or failed, null is returned. A failed store sets
                // ERROR_LOADING; a cancelled one leaves the status as the caller set it.
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
                    // Example: with a limit of 86,400,000 ms, data written 30 minutes before gives
                    // 1,800,000 ms and is FRESH, and data written two days before gives
                    // 172,800,000 ms and is STALE. A future timestamp gives a negative age and is
                    // STALE.
                    long ageMillis = now - playlistStore.timestamp;
                    if ((maxAgeMillis <= 0) || ((ageMillis >= 0) && (ageMillis <= maxAgeMillis))) {
                        result = playlistStore.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistStore.hasFailed()) {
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
     * Returns the persisted status, or UNKNOWN if none has been stored, so components can check
     * progress without the service. valueOf throws IllegalArgumentException for a string that is
     * not a PlaylistStatus name, and setStatus stores only names.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result;
        result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null)
            if (prefs.contains("STATUS"))
                result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return result;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves the playlist under fileName and announces PLAYLIST_SAVED. A null playlist, a null or
     * empty name, or an IOException all leave savedOk false, which sends every failure to the
     * single ERROR_SAVING branch at the end.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        boolean savedOk = false;
        if ((playlist != null) && (fileName != null) && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            // Held in the field so onStartCommand can mark it cancelled; onDestroy skips it while
            // status is SAVING.
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.writeToFile(this, fileName);
                    savedOk = true;
                    // Committed before the broadcast, so a receiver calling getStatus sees SAVED.
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.mivorio.dev260045.app403249.Radio76210.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", fileName);
                    sendBroadcast(broadcastIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // ERROR_SAVING must be set before broadcastError, which copies the status into its extras.
        if (!savedOk) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * Sets the field and the preferences entry together. commit writes synchronously, so the
     * stored value is current before any broadcast that follows on this thread.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("STATUS", status.name());
                edit.commit();
            }
        }
    }

    /**
     * Sends the common ERROR broadcast with the current status. FILENAME and PLAYLIST_ID are
     * attached only when non-null, so receivers must handle either being absent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent b = new Intent();
        b.setAction("com.mivorio.dev260045.app403249.Radio76210.PlaylistManager.broadcast.ERROR");
        b.addCategory(Intent.CATEGORY_DEFAULT);
        b.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            b.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            b.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(b);
    }

    /**
     * These three checks read the stored value, not the field, so they answer for any context and
     * show only the last committed status.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store that is saving is spared on destroy, so a write in progress can finish. A
        // pending or running load store is marked CANCELLED through its state field.
        if (status != PlaylistStatus.SAVING) {
            if (playlistStore != null) {
                if (playlistStore.isPending() || playlistStore.isRunning()) {
                    playlistStore.state = TaskState.CANCELLED;
                }
            }
        }
        // The builder is cancelled regardless of status.
        if (playlistExpander != null) {
            if (playlistExpander.isPending() || playlistExpander.isRunning()) {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev260045.app403249.Radio76210.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is committed first, so isLoadingOrExpanding is true for the whole read.
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME");
                // defaults to one day
                long maxAge = intent.getLongExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                Playlist loadedPlaylist = null;
                // A null or empty name skips the read and reports ERROR_LOADING; FILENAME is
                // omitted only when the name is null.
                if ((fileName != null) && !"".equals(fileName)) {
                    loadedPlaylist = loadPlaylist(fileName, maxAge);
                    // Checked after loading: the flag, a cancelled store or a cancelled builder
                    // all override the result. A playlist read just before a cancel is therefore
                    // discarded and never made current.
                    if (cancelled || ((playlistStore != null) && playlistStore.isCancelled())
                            || ((playlistExpander != null) && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else {
                        if (loadedPlaylist != null) {
                            if (loadedPlaylist != null) {
                                Intent b = new Intent();
                                b.setAction("com.mivorio.dev260045.app403249.Radio76210.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                b.addCategory(Intent.CATEGORY_DEFAULT);
                                // Made current before the broadcast, so receivers calling
                                // getCurrentPlaylist get the new playlist.
                                setCurrentPlaylist(loadedPlaylist);
                                b.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", fileName);
                                sendBroadcast(b);
                            }
                        } else {
                            Intent b = new Intent();
                            b.setAction("com.mivorio.dev260045.app403249.Radio76210.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            b.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status is whatever loadPlaylist left: STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            b.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.STATUS", status.name());
                            b.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(b);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if ("com.mivorio.dev260045.app403249.Radio76210.PlaylistManager.action.EXPAND".equals(action)) {
                Playlist expandedPlaylist = null;
                // EXPANDING is committed before reading the source, so isExpanding and
                // isSavingOrExpanding hold true throughout.
                setStatus(PlaylistStatus.EXPANDING);
                // Snapshot of the shared playlist. A null one ends in ERROR_EXPANDING with no file
                // name or id in the broadcast.
                Playlist sourcePlaylist = currentPlaylist;
                if (sourcePlaylist != null) {
                    // Kept so failure broadcasts can still name the playlist being expanded.
                    String oldPlaylistId = sourcePlaylist.getId();
                    // Each id defaults to 0 when absent. getStringArray throws
                    // Resources.NotFoundException unless an id names a string-array resource, so
                    // all four must be supplied.
                    int filesResId = intent.getIntExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int typesResId = intent.getIntExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    String fileName = intent.getStringExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding = false;
                    // An empty name keeps saving off. A null name still reads the flag; if the
                    // flag is set, the later save fails in savePlaylist with ERROR_SAVING.
                    if (!"".equals(fileName))
                        saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // A cancel seen before building sets CANCELLED_EXPANDING and skips the build,
                    // then falls through to the check below.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.getId());
                    } else {
                        if (sourcePlaylist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                String[] files = null;
                                String[] titles = null;
                                String[] types = null;
                                String[] descriptions = null;
                                playlistExpander = new PlaylistBuilder(sourcePlaylist.getId(), sourcePlaylist.getTitle());
                                if (playlistExpander != null) {
                                    files = resources.getStringArray(filesResId);
                                    titles = resources.getStringArray(titlesResId);
                                    types = resources.getStringArray(typesResId);
                                    descriptions = resources.getStringArray(descriptionsResId);
                                    // The result takes the source's id, title, description, image,
                                    // type and options, with tracks from the four arrays;
                                    // addTracks takes descriptions before types.
                                    expandedPlaylist = playlistExpander
                                            .setDescription(sourcePlaylist.getDescription())
                                            .setImage(sourcePlaylist.getImage())
                                            .setType(sourcePlaylist.getType())
                                            .setOptions(sourcePlaylist.getOptions())
                                            .addTracks(files, titles, descriptions, types)
                                            .build();
                                }
                            }
                        }
                    }

                    // Rechecks the flag as well as the builder, because a cancel can arrive during
                    // build. The status guard stops a cancellation already reported above from
                    // being broadcast a second time.
                    if (cancelled || ((playlistExpander != null) && playlistExpander.isCancelled())) {
                        if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, oldPlaylistId);
                        }
                    } else {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            if (expandedPlaylist != null) {
                                Intent b = new Intent();
                                b.setAction("com.mivorio.dev260045.app403249.Radio76210.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                b.addCategory(Intent.CATEGORY_DEFAULT);
                                // The expanded playlist becomes current before PLAYLIST_EXPANDED
                                // is sent.
                                setCurrentPlaylist(expandedPlaylist);
                                b.putExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                                sendBroadcast(b);
                            }
                            // Runs after the EXPANDED broadcast, so receivers see
                            // PLAYLIST_EXPANDED before PLAYLIST_SAVED or ERROR.
                            if (saveAfterExpanding) {
                                savePlaylist(expandedPlaylist, fileName);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, oldPlaylistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev260045.app403249.Radio76210.PlaylistManager.action.SAVE".equals(action)) {
                // Saves whatever is current; with no loaded or expanded playlist, savePlaylist
                // reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String fileName = intent.getStringExtra("com.mivorio.dev260045.app403249.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, fileName);
            } else if ("com.mivorio.dev260045.app403249.Radio76210.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Called on the main thread for each intent before it is queued, so a CANCEL affects work
     * already running on the worker instead of waiting behind it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.mivorio.dev260045.app403249.Radio76210.PlaylistManager.action.CANCEL".equals(action)) {
                // Besides the flag, the active store and builder are marked cancelled, so their
                // isCancelled checks in onHandleIntent report true.
                cancelled = true;
                if (playlistStore != null)
                    playlistStore.state = TaskState.CANCELLED;
                if ((playlistExpander != null))
                    playlistExpander.cancel();
                // stopSelf asks the platform to stop the service, which leads to onDestroy.
                stopSelf();
            }
        }
        // The CANCEL intent is still queued through super; its branch in onHandleIntent is empty.
        return super.onStartCommand(intent, flags, startId);
    }
}
