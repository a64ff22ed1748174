/*
 * Background pass that syncs the cache service's track records with the playlist and the audio
 * service, returning whether anything was written. The method leaves early with false when there
 * is no playlist or no cache service. With an audio service it clears stale cached flags, starts
 * downloads for queued tracks and resets playing states so only the service's current item shows
 * playing, streaming or paused. Without one it only clears cached flags. onPostExecute refreshes
 * the list adapter when the result is true.
 */
package com.mivorio.dev260045.app403249;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskV2 extends AsyncTask<Void, Void, Boolean> {
    /**
     * Has to be assigned before execution, because the background and post-execute steps read it
     * without a null check.
     */
    Radio76226 radio;

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean hasChanges = false;
        // Either missing object ends the pass at once with no changes, so the adapter is not
        // refreshed.
        if (radio.playlist == null || radio.audioCacheService == null) {
            if (radio.playlist != null) {
                AudioCacheService service = radio.audioCacheService;
            }
            return new Boolean(false);
        }
        boolean sdCaching = Settings.isStorageAvailable();
        boolean downloadQueue = Settings.isAutoDownloadEnabled();
        if (radio.audioService != null) {
            AudioItem currentItem;
            int i;
            AudioItem audioItem;
            String cacheKey;
            boolean deleteFile;
            boolean stoppedFlag;
            // isSame decides whether per-item playing states can be trusted; if false, the empty
            // item stands in for the current item and matches nothing in this list.
            boolean hasCurrentPlaylist = radio.playlist.isSame(radio.audioService.getPlaylist());
            if (hasCurrentPlaylist) {
                currentItem = radio.audioService.getCurrentItem();
            } else {
                currentItem = AudioItem.empty();
            }
            int playlistSize = radio.playlist.size();
            // The loop stops early once the task is cancelled, leaving later items unprocessed.
            for (i = 0; i < playlistSize && !isCancelled(); i++) {
                audioItem = radio.playlist.getItem(i);
                if (audioItem != null) {
                    cacheKey = audioItem.getUrl();
                    boolean isCurrentItem = audioItem.isSameAs(currentItem);
                    if (radio.audioCacheService.hasItem(cacheKey)) {
                        CacheItem cacheItem = radio.audioCacheService.getItem(cacheKey);
                        // Clear the cached flag when the cached file is not available
                        if (cacheItem.isCached()) {
                            // When storage is unavailable every cached flag is cleared; otherwise
                            // only those whose file Radio76226.isCached reports missing.
                            deleteFile = true;
                            if (sdCaching) {
                                deleteFile = !Radio76226.isCached(radio, cacheKey);
                            }
                            if (deleteFile) {
                                radio.audioCacheService.putBoolean(cacheKey, false);
                                hasChanges = true;
                            }
                        }
                        CacheState state = cacheItem.getState();
                        // A queued track is downloaded only with auto download enabled, a
                        // downloadable item and no cached copy of its url.
                        if (downloadQueue && state == CacheState.QUEUED) {
                            if (audioItem.isDownloadable() && !Radio76226.isCached(radio, audioItem.getUrl())) {
                                radio.audioCacheService.download(audioItem.getUrl(), false, false);
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            // Any PLAYING or STREAMING entry that is not the current item of the
                            // service's own playlist is set to STOPPED; for example after
                            // switching from track 2 to track 3, track 2 becomes STOPPED.
                            stoppedFlag = true;
                            if (!hasCurrentPlaylist) {
                                stoppedFlag = false;
                            } else if (!isCurrentItem) {
                                stoppedFlag = false;
                            }
                            if (!stoppedFlag) {
                                radio.audioCacheService.setState(cacheKey, CacheState.STOPPED);
                                hasChanges = true;
                            }
                        }
                    }
                    // The current item's state is written whether or not it had a cache record, so
                    // a playing or paused service always yields a true result.
                    if (hasCurrentPlaylist && isCurrentItem) {
                        if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) {
                                radio.audioCacheService.setState(cacheKey, CacheState.STREAMING);
                                hasChanges = true;
                            } else {
                                radio.audioCacheService.setState(cacheKey, CacheState.PLAYING);
                                hasChanges = true;
                            }
                        } else if (radio.audioService.isPaused()) {
                            radio.audioCacheService.setState(cacheKey, CacheState.PAUSED);
                            hasChanges = true;
                        }
                    }
                }
            }
            return new Boolean(hasChanges);
        }
        // Reached only with no audio service; just the cached-flag cleanup runs here.
        int playlistSize = radio.playlist.size();
        for (int i = 0; i < playlistSize && !isCancelled(); i++) {
            AudioItem audioItem = radio.playlist.getItem(i);
            if (audioItem != null) {
                String cacheKey = audioItem.getUrl();
                if (radio.audioCacheService.hasItem(cacheKey)) {
                    CacheItem cacheItem = radio.audioCacheService.getItem(cacheKey);
                    if (cacheItem.isCached()) {
                        boolean deleteFile = true;
                        if (sdCaching) {
                            deleteFile = !Radio76226.isCached(radio, cacheKey);
                        }
                        if (deleteFile) {
                            radio.audioCacheService.putBoolean(cacheKey, false);
                            hasChanges = true;
                        }
                    }
                }
            }
        }
        return new Boolean(hasChanges);
    }

    @Override
    protected void onPostExecute(Boolean hasChanges) {
        // Refresh happens only after an uncancelled run that changed at least one record.
        if (!isCancelled() && hasChanges) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCancelled() {
    }
}
