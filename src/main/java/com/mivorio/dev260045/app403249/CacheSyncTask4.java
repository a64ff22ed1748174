/*
 * Background pass that brings the cache service's per-track records into line with the playlist
 * and the audio service. For each playlist item that has a cache record it clears stale cached
 * flags, can start downloads for queued items, and rewrites the playing state so that only the
 * audio service's current item is marked playing, streaming or paused. Without an audio service
 * only the cached-flag check runs. The result says whether any record was written, and
 * onPostExecute uses it to refresh the list adapter.
 */
package com.mivorio.dev260045.app403249;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask4 extends AsyncTask<Void,Void,Boolean> {
    /**
     * Must be set before the task runs; both doInBackground and onPostExecute dereference it
     * without checking for null.
     */
    Radio76225 radio;

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean hasChanges = false;
        if (radio.playlist != null && radio.audioCacheService != null) {
            boolean sdCaching = Settings.isStorageAvailable();
            boolean downloadQueue = Settings.isAutoDownloadEnabled();
            if (radio.audioService != null) {
                AudioItem currentItem;
                // When the service holds a different playlist, the current item is the empty item,
                // so no entry here matches it and every PLAYING or STREAMING entry is later set to
                // STOPPED.
                boolean hasCurrentPlaylist = radio.playlist.isSame(radio.audioService.getPlaylist());
                if (hasCurrentPlaylist) {
                    currentItem = radio.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                int playlistSize = radio.playlist.size();
                int i = 0;
                // Checking isCancelled on each pass lets a cancel stop the scan between items.
                while (i < playlistSize && !isCancelled()) {
                    AudioItem audioItem = radio.playlist.getItem(i);
                    if (audioItem != null) {
                        String cacheKey = audioItem.getUrl();
                        boolean isCurrentItem = audioItem.isSameAs(currentItem);
                        if (radio.audioCacheService.hasItem(cacheKey)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(cacheKey);
                            // Clear the cached flag when the cached file is not available
                            if (cacheItem.isCached()) {
                                // With storage unavailable deleteFile stays true, so every cached
                                // flag is cleared; with storage available only entries whose file
                                // radio.isCached does not find are cleared.
                                boolean deleteFile = true;
                                if (sdCaching) {
                                    deleteFile = !radio.isCached(cacheKey);
                                }
                                if (deleteFile) {
                                    radio.audioCacheService.putBoolean(cacheKey, false);
                                    hasChanges = true;
                                }
                            }
                            CacheState state = cacheItem.getState();
                            // A QUEUED entry starts a download only when auto download is on, the
                            // item is downloadable and its url is not already cached.
                            if (downloadQueue && state == CacheState.QUEUED) {
                                if (audioItem.isDownloadable() && !radio.isCached(audioItem.getUrl())) {
                                    radio.audioCacheService.download(audioItem.getUrl(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // stoppedFlag ends false unless this is the service's playlist and
                                // the item is its current one. Example: the service plays item 1
                                // of three and item 0 still says PLAYING, so item 0 becomes
                                // STOPPED.
                                boolean stoppedFlag = true;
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
                        // This runs even when the item has no cache record yet, so the current
                        // item's state is written every pass and hasChanges becomes true whenever
                        // the service is playing or paused.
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
                    i++;
                }
            } else {
                // Without an audio service no playing state can be checked, so only the
                // cached-flag cleanup runs.
                int playlistSize = radio.playlist.size();
                int i = 0;
                while (i < playlistSize && !isCancelled()) {
                    AudioItem audioItem = radio.playlist.getItem(i);
                    if (audioItem != null) {
                        String cacheKey = audioItem.getUrl();
                        if (radio.audioCacheService.hasItem(cacheKey)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(cacheKey);
                            if (cacheItem.isCached()) {
                                boolean deleteFile = true;
                                if (sdCaching) {
                                    deleteFile = !radio.isCached(cacheKey);
                                }
                                if (deleteFile) {
                                    radio.audioCacheService.putBoolean(cacheKey, false);
                                    hasChanges = true;
                                }
                            }
                        }
                    }
                    i++;
                }
            }
        } else if (radio.playlist != null) {
            AudioCacheService service = radio.audioCacheService;
        }
        return new Boolean(hasChanges);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The adapter is refreshed only for a finished, uncancelled run that wrote at least one
        // record.
        if (!isCancelled() && result.booleanValue()) {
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
