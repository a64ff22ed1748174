/*
 * Runs an Android service that owns the in-memory audio cache, answers CacheStore queries by
 * delegating to it, and drives three helper services: a downloader for audio files, and a saver
 * and a loader for the cache file. Work is started with startService intents. Results come back as
 * broadcasts caught by the three receivers registered in onCreate, which update saving,
 * savingFile, loading, loadingFile, cacheFileName and pendingLoadFile and rebroadcast outcomes
 * under AudioCache actions. Switching cache files happens in sequence: the current file is saved
 * first, and the saver receiver loads the requested one once that save ends. onDestroy unregisters
 * the receivers, starts a final save and sets cache to null.
 */
package com.mivorio.dev260045.app403249;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore {
    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
    /**
     * addListener stores its argument here instead of registering it on the cache, replacing any
     * earlier listener.
     */
    CacheListener cacheListener;

    private final Handler handler = new Handler();

    /**
     * Name of the file whose contents are in cache. It stays empty until the loader receiver
     * accepts a LOADED broadcast. requestCache uses it to decide whether a save must come first,
     * and onDestroy uses it for the final save.
     */
    String cacheFileName = "";
    /**
     * File to load once the current save ends. requestCache sets it, the saver receiver consumes
     * it, and it is cleared when that file is loaded.
     */
    String pendingLoadFile = "";

    /**
     * These two pairs mark the save and the load in flight. The receivers accept only results
     * whose FILENAME equals the recorded name, and saveCacheFile and loadCacheFile skip a request
     * for a name already recorded. Both names start as null and become empty strings in onCreate.
     */
    boolean saving;
    String savingFile;

    boolean loading;
    String loadingFile;

    /**
     * The loader receiver replaces this object on LOADED, and onDestroy sets it to null, which is
     * why each delegating method checks for null.
     */
    CacheStore cache = new AudioCacheMap();


    public AudioCacheService() {
    }


    /**
     * From API 33 on, RECEIVER_NOT_EXPORTED is passed, so broadcasts sent by other apps do not
     * reach these receivers. Earlier releases use the two-argument registration.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }


    /**
     * Hands the whole cache to the saver service as a parcelable extra with the target name, and
     * marks that save as in flight until the saver receiver sees SAVED, CANCELLED or ERROR. An
     * empty name, a null cache or the name already being saved is dropped. The cast requires cache
     * to be an AudioCacheMap and throws ClassCastException otherwise.
     */
    private void saveCacheFile(String filename) {
        if (filename==null || filename.length()==0 || cache == null || filename.equals(savingFile)) return;
        Intent newIntent = new Intent(this, AudioCacheSaver.class);
        newIntent.putExtra("com.mivorio.dev260045.app403249.extra.AUDIO_CACHE", (AudioCacheMap) cache);
        newIntent.putExtra("com.mivorio.dev260045.app403249.extra.FILENAME", filename);

        saving = true;
        savingFile = filename;

        startService(newIntent);
    }


    /**
     * Each CacheStore method below forwards to cache. While cache is null, as it is after
     * onDestroy, the method does nothing or returns an empty item, an empty string, false or
     * CacheState.NONE.
     */
    @Override
    public final CacheItem getItem(String uri) {
        return (cache == null) ? CacheItem.empty() : cache.getItem(uri);
    }


    @Override
    public final String getLastKey() {
        return (cache == null) ? "" : cache.getLastKey();
    }


    @Override
    public final void addListener(CacheListener listener) {
        cacheListener = listener;
    }


    @Override
    public final void putInt(String uri, int intVal) {
        if (cache != null) cache.putInt(uri, intVal);
    }


    @Override
    public final void putItem(String uri, int lastPosition, CacheState state) {
        if (cache != null) cache.putItem(uri, lastPosition, state);
    }


    @Override
    public final void setState(String key, CacheState state) {
        if (cache != null) cache.setState(key, state);
    }


    @Override
    public final void putString(String uri, String stringVal) {
        if (cache != null) cache.putString(uri, stringVal);
    }


    @Override
    public final void putBoolean(String uri, boolean state) {
        if (cache != null) cache.putBoolean(uri, state);
    }


    @Override
    public final boolean hasItem(String uri) {
        return (cache == null) ? false : cache.hasItem(uri);
    }


    @Override
    public final boolean isPending(String uri) {
        return (cache == null) ? false : cache.isPending(uri);
    }


    @Override
    public final CacheState getState(String uri) {
        return (cache == null) ? CacheState.NONE : cache.getState(uri);
    }


    @Override
    public final String getPath(String uri) {
        return (cache == null) ? "" : cache.getPath(uri);
    }


    @Override
    public final String getUrl(String uri) {
        return (cache == null) ? "" : cache.getUrl(uri);
    }


    @Override
    public final String getTitle(String uri) {
        return (cache == null) ? "" : cache.getTitle(uri);
    }


    /**
     * Starts the loader service for filename and records it as the load in flight; the loader
     * receiver installs the result. Empty names, a null cache and a repeat of the name already
     * loading are ignored. Example: with pendingLoadFile b.dat, loadCacheFile("b.dat") starts the
     * load and clears pendingLoadFile, so the file is not loaded twice.
     */
    final void loadCacheFile(String filename) {
        if (filename==null || filename.length()==0 || cache == null || filename.equals(loadingFile)) return;
        Intent newIntent = new Intent(this, AudioCacheLoader.class);
        newIntent.putExtra("com.mivorio.dev260045.app403249.extra.FILENAME", filename);

        loading = true;
        loadingFile = filename;
        startService(newIntent);

        if (filename.equals(pendingLoadFile)) pendingLoadFile = "";
    }


    /**
     * The state is sent as its enum name, so receivers compare strings.
     */
    final void broadcastStatusChange(String uri, CacheState state) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app403249.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev260045.app403249.extra.STATUS", state.name());
        intent.putExtra("com.mivorio.dev260045.app403249.extra.FILE", uri);
		sendBroadcast(intent);
    }


    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app403249.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev260045.app403249.extra.FILENAME", filename);
        sendBroadcast(intent);
    }


    /**
     * Both error broadcasts share one action. This one carries an empty FILE, while
     * broadcastErrorFile puts its argument there; FileDownloaderReceiver passes the downloader's
     * error message as that argument.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app403249.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev260045.app403249.extra.FILE", "");
        sendBroadcast(intent);
    }


    final void broadcastErrorFile(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app403249.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev260045.app403249.extra.FILE", filename);
        sendBroadcast(intent);
    }


    /**
     * Uses the same ERROR action, carrying the item in FILE and the text in ERROR_MESSAGE.
     */
    final void broadcastErrorMessage(String uri, String message) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app403249.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev260045.app403249.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.mivorio.dev260045.app403249.extra.FILE", uri);
        sendBroadcast(intent);
    }


    final void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app403249.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev260045.app403249.extra.FILENAME", filename);
        sendBroadcast(intent);
    }


    final void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app403249.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev260045.app403249.extra.FILENAME", filename);
        sendBroadcast(intent);
    }


    /**
     * Carries the item in FROM_URI and the path in TO_PATH, the same extras the download
     * broadcasts use.
     */
    final void broadcastDeleted(String item, String filename) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app403249.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", item);
        intent.putExtra("com.mivorio.dev260045.app403249.extra.TO_PATH", filename);
        sendBroadcast(intent);
    }


    final void broadcastDownloading(String item, String filename) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app403249.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", item);
        intent.putExtra("com.mivorio.dev260045.app403249.extra.TO_PATH", filename);
        sendBroadcast(intent);
    }


    final void broadcastDownloaded(String item, String filename, boolean autoplay) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app403249.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", item);
        intent.putExtra("com.mivorio.dev260045.app403249.extra.TO_PATH", filename);
        intent.putExtra("com.mivorio.dev260045.app403249.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }


    public final void requestCache(String requestedCacheFileName) {
        // Loads the requested cache file. If a different cache file is
        // currently loaded, it is saved first and the requested one is
        // loaded once saving has finished.
        if (requestedCacheFileName == null || requestedCacheFileName.length() == 0) {
            return;
        }
        // With no file loaded there is nothing to save, so the load starts at once.
        if (cacheFileName == null || cacheFileName.length()==0) {
            loadCacheFile(requestedCacheFileName);
        } else if (!requestedCacheFileName.equals(cacheFileName)) {
            // Example: with a.dat loaded, a request for b.dat stores b.dat here and saves a.dat;
            // the saver receiver then loads b.dat.
            pendingLoadFile  = requestedCacheFileName;
            saveCacheFile(cacheFileName);
        } else {
            // The requested file is already loaded, so any earlier pending switch is dropped.
            pendingLoadFile = "";
        }
    }


    /**
     * Returns true when the file is already on disk or the downloader service was started. Returns
     * false for a null cache, an empty item or unwritable storage. The transfer's outcome arrives
     * later through FileDownloaderReceiver.
     */
    public final boolean download(String item, boolean overwrite, boolean autoplay) {
        if (cache == null || item==null || item.length()==0) return false;

        // Unless overwriting, don't download again if the file is already cached.
        if ( !overwrite && cache.isPending(item)) {
            // Only items for which isPending holds are checked on disk. When the file exists, the
            // item becomes READY and ALREADY_IN_CACHE is sent instead of a download.
            String filename = cache.getPath(item)	;
            if ((new File(filename)).exists()) {
                // File already exists, return
                cache.setState(item, CacheState.READY);
                Intent intent = new Intent();
                intent.setAction("com.mivorio.dev260045.app403249.AudioCache.broadcast.ALREADY_IN_CACHE");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", item);
                intent.putExtra("com.mivorio.dev260045.app403249.extra.TO_PATH", filename);
                intent.putExtra("com.mivorio.dev260045.app403249.extra.AUTOPLAY", autoplay);
                sendBroadcast(intent);
                return true;
            }
        }

        if (!Settings.isStorageWritable()) return false;

        // QUEUED is set before the service starts; FileDownloaderReceiver later moves the item to
        // DOWNLOADING, DOWNLOADED, CANCELLED or ERROR. The directory path given by getLastKey is
        // then created with any missing parents. mkdirs returns false, without throwing, when that
        // path exists or cannot be made.
        cache.setState(item, CacheState.QUEUED);

        (new File(cache.getLastKey())).mkdirs();
        // The value from getTitle is stored with putString, and TO_PATH is read from getPath only
        // after that store.
        String LocalPath = cache.getTitle(item);

        // Insert that local path into the cache.  It is not cached until it has been downloaded.
        cache.putString(item, LocalPath);

        // Start a background service to download the file.
        Intent downloadService = new Intent(this, FileDownloader.class);

        // Send the URI of the file entry object to the service
        downloadService.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", item);
        // Send the URI of the local File object to the service
        downloadService.putExtra("com.mivorio.dev260045.app403249.extra.TO_PATH", cache.getPath(item));

        // Only accept audio content.
        downloadService.putExtra("com.mivorio.dev260045.app403249.extra.ACCEPT_HEADER", "audio/*");

        // Whether to autoplay the file once it is downloaded.
        downloadService.putExtra("com.mivorio.dev260045.app403249.extra.AUTOPLAY", autoplay);

        // Overwrite an existing file only if the caller asked for it.
        downloadService.putExtra("com.mivorio.dev260045.app403249.extra.OVERWRITE", overwrite);

        // Unacceptable mime types
        ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
        unacceptableMimeTypes.add("text/html");
        downloadService.putStringArrayListExtra("com.mivorio.dev260045.app403249.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);

        // Start the FileDownloader service
        startService(downloadService);
        return true;
    }


    /**
     * Returns false when storage is unwritable or isPending does not hold for the item. Otherwise
     * it returns true, including when the path is empty and nothing is touched.
     */
    public final boolean deleteCachedFile(String item) {
        if (cache == null || item==null || item.length()==0) return false;
        if (!Settings.isStorageWritable() || !cache.isPending(item)) return false;

        String filename = cache.getPath(item);
        if ((filename == null) || filename.length()==0) return true;

        // The file itself is removed in a background task.
        File file = new File(filename);
        if (file.exists()) {
            // The callback receives this service, the item and the path. For a file that is
            // already gone, the else branch clears the item's flag to false and sets its state to
            // READY right away.
            DeleteFileCallback deleteFileCallback = new DeleteFileCallback(this, item, filename);
            DeleteFileTask deleteFileTask = new DeleteFileTask(deleteFileCallback);
            deleteFileTask.execute(filename);
        } else {
            // File already deleted
            cache.putBoolean(item, false);
            cache.setState(item, CacheState.READY);
        }

        return true;
    }


    /**
     * Each bind returns a new ServiceBinder wrapping this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }


    @Override
    public boolean onUnbind(Intent intent) {
        return true;	// Always call onRebind();
    }


    /**
     * cache is recreated when it is null or the shared EMPTY instance, then given a
     * ServiceCacheListener. Each receiver is built and registered only while its field is null.
     * Registering the saver and loader receivers also resets their in-flight marks, so no stale
     * name blocks the first request.
     */
    @Override
    public void onCreate() {
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache =  new AudioCacheMap();
        }
        cache.addListener(new ServiceCacheListener(this));

        if (downloaderReceiver == null) {
            // Create a new Intent filter for the Broadcast Receiver
            IntentFilter statusIntentFilter = new IntentFilter(
                    "com.mivorio.dev260045.app403249.FileDownloader.broadcast.DOWNLOADED");
            statusIntentFilter.addAction("com.mivorio.dev260045.app403249.FileDownloader.broadcast.DOWNLOADING");
            statusIntentFilter.addAction("com.mivorio.dev260045.app403249.FileDownloader.broadcast.CANCELLED");
            statusIntentFilter.addAction("com.mivorio.dev260045.app403249.FileDownloader.broadcast.ERROR");
            statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            // Registers the FileDownloaderReceiver and its intent filters
            if (downloaderReceiver !=null)
                registerAppReceiver(downloaderReceiver,
                        statusIntentFilter);
        }

        if (saverReceiver == null) {
            // Create a new Intent filter for the Broadcast Receiver
            IntentFilter statusIntentFilter = new IntentFilter(
                    "com.mivorio.dev260045.app403249.AudioCacheSaver.broadcast.SAVED");
            statusIntentFilter.addAction("com.mivorio.dev260045.app403249.AudioCacheSaver.broadcast.CANCELLED");
            statusIntentFilter.addAction("com.mivorio.dev260045.app403249.AudioCacheSaver.broadcast.ERROR");
            statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            // Registers the AudioCacheSaverReceiver and its intent filters
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver,
                        statusIntentFilter);
            }

            saving = false;
            savingFile = "";
        }

        if (loaderReceiver == null) {
            // Create a new Intent filter for the Broadcast Receiver
            IntentFilter statusIntentFilter = new IntentFilter(
                    "com.mivorio.dev260045.app403249.AudioCacheLoader.broadcast.LOADED");
            statusIntentFilter.addAction("com.mivorio.dev260045.app403249.AudioCacheLoader.broadcast.CANCELLED");
            statusIntentFilter.addAction("com.mivorio.dev260045.app403249.AudioCacheLoader.broadcast.ERROR");
            statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            // Registers the AudioCacheLoaderReceiver and its intent filters
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver,
                        statusIntentFilter);
            }

            loading = false;
            loadingFile = "";
        }
    }


    /**
     * Unregisters each receiver and clears its marks before the final save. Because savingFile is
     * empty by then, saveCacheFile does not skip cacheFileName as a save in progress, though an
     * empty cacheFileName saves nothing. The save must come before cache is set to null, because
     * saveCacheFile returns early on a null cache.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            // Unregisters the FileDownloaderReceiver
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            // Unregisters the AudioCacheSaverReceiver
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFile = "";
        }

        if (loaderReceiver != null) {
            // Unregisters the AudioCacheLoaderReceiver
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFile = "";
        }

        // Save the cache file when the service is destroyed.
        saveCacheFile(cacheFileName);

        if (cache != null) {
            cache.addListener( (CacheListener) null);
        }
        cache = null;
    }


    /**
     * SAVE_CACHE and LOAD_CACHE fall back to the default cache file name when FILENAME is missing
     * or empty. DOWNLOAD reads OVERWRITE and AUTOPLAY with false as the default. START_NOT_STICKY
     * means the system does not recreate the service after killing it unless start requests are
     * still pending.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals("com.mivorio.dev260045.app403249.AudioCache.action.START")) {

        } else if (action.equals("com.mivorio.dev260045.app403249.AudioCache.action.SAVE_CACHE")) {
			String filename = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.FILENAME");
			if (filename==null || filename.length()==0) filename = "com.mivorio.dev260045.app403249_cache.dat";
			saveCacheFile(filename);
        } else if (action.equals("com.mivorio.dev260045.app403249.AudioCache.action.LOAD_CACHE")) {
			String filename = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.FILENAME");
			if (filename==null || filename.length()==0) filename = "com.mivorio.dev260045.app403249_cache.dat";
			loadCacheFile(filename);
        } else if (action.equals("com.mivorio.dev260045.app403249.AudioCache.action.SET_ITEM")) {

		} else if (action.equals("com.mivorio.dev260045.app403249.AudioCache.action.DOWNLOAD")) {
			download(intent.getStringExtra("com.mivorio.dev260045.app403249.extra.FROM_URI"), intent.getBooleanExtra("com.mivorio.dev260045.app403249.extra.OVERWRITE", false), intent.getBooleanExtra("com.mivorio.dev260045.app403249.extra.AUTOPLAY", false));
        } else if (action.equals("com.mivorio.dev260045.app403249.AudioCache.action.DELETE")) {
			deleteCachedFile(intent.getStringExtra("com.mivorio.dev260045.app403249.extra.FROM_URI"));
        }

        return START_NOT_STICKY;
    }


    /**
     * Only a DOWNLOADING item gets a CANCEL request to FileDownloader. Its CANCELLED broadcast
     * then reaches FileDownloaderReceiver, which sets the item's state to CANCELLED. Items in any
     * other state are left as they are.
     */
    public final void cancelDownload(String item) {
        if (cache==null || item==null || item.length()==0) return;

        CacheState state = cache.getState(item);
        if (state == CacheState.QUEUED) {
            // Queued downloads are left alone.
        } else if (state == CacheState.DOWNLOADING) {

            Intent broadcastIntent = new Intent("com.mivorio.dev260045.app403249.FileDownloader.action.CANCEL",
                    null, getApplicationContext(),
                    FileDownloader.class);

            // Send the URI of the download to cancel
            broadcastIntent.putExtra("com.mivorio.dev260045.app403249.extra.FROM_URI", item);

            // Start the FileDownloader service
            startService(broadcastIntent);
        }
    }


}
