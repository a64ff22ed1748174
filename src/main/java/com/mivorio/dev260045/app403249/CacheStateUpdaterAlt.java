/*
 * Runs in the background over a Radio76216 playlist and brings each item's audio cache record in
 * line with storage and with the audio service's playback. A stale cached flag is cleared, queued
 * items are started as downloads when auto-download is enabled, and leftover playing or streaming
 * marks are reset to stopped. The item the service is playing is marked streaming, playing or
 * paused. The task returns whether any record changed, and onPostExecute refreshes the list
 * adapter only in that case.
 */
package com.mivorio.dev260045.app403249;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateUpdaterAlt extends AsyncTask {
    /**
     * Nothing in this class assigns this field. It has to be set before execution, or the first
     * read throws NullPointerException.
     */
    Radio76216 radio;

    private Boolean updateCacheStates() {
        // A missing playlist or cache service ends the task at once with false, so nothing is
        // redrawn.
        if (radio.playlist == null || radio.audioCacheService == null) {
            return Boolean.valueOf(false);
        }

        boolean modified = false;
        boolean keepCaches = Settings.isStorageAvailable();
        boolean queueEnabled = Settings.isAutoDownloadEnabled();
        if (radio.audioService != null) {
            boolean isActiveList = radio.playlist.isSame(radio.audioService.getPlaylist());
            // If the activity's list is not the one the service plays, each row is compared with
            // AudioItem.empty() instead of the service's current item.
            AudioItem playingItem = isActiveList ? radio.audioService.getCurrentItem() : AudioItem.empty();
            int count = radio.playlist.size();
            for (int i = 0; i < count; i++) {
                // Cancellation is polled per item. Stopping midway keeps whatever records were
                // already updated.
                if (isCancelled()) {
                    break;
                }
                AudioItem item = radio.playlist.getItem(i);
                if (item == null) {
                    continue;
                }
                String url = item.getUrl();
                boolean isCurrent = item.isSameAs(playingItem);
                if (radio.audioCacheService.hasItem(url)) {
                    CacheItem cacheItem = radio.audioCacheService.getItem(url);
                    // Example: with storage unavailable, a cached item loses its flag even if
                    // radio.isCached would report true. With storage available, the flag is kept
                    // only while isCached holds.
                    if (cacheItem.isCached() && !(keepCaches && radio.isCached(url))) {
                        radio.audioCacheService.putBoolean(url, false);
                        modified = true;
                    }
                    CacheState state = cacheItem.getState();
                    // Queued downloads start only for downloadable non-asset items. Starting one
                    // is not recorded as a modification.
                    if (queueEnabled && state == CacheState.QUEUED) {
                        if (item.isDownloadable() && !item.isAsset()) {
                            radio.audioCacheService.download(item.getUrl(), false, false);
                        }
                    } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isActiveList || !isCurrent)) {
                        radio.audioCacheService.setState(url, CacheState.STOPPED);
                        modified = true;
                    }
                }
                // This runs whether or not the cache service already had the URL. Playing splits
                // into streaming or playing, and a service that is neither playing nor paused
                // changes nothing.
                if (isActiveList && isCurrent) {
                    if (radio.audioService.isPlaying()) {
                        if (radio.audioService.isStreaming()) {
                            radio.audioCacheService.setState(url, CacheState.STREAMING);
                            modified = true;
                        } else {
                            radio.audioCacheService.setState(url, CacheState.PLAYING);
                            modified = true;
                        }
                    } else if (radio.audioService.isPaused()) {
                        radio.audioCacheService.setState(url, CacheState.PAUSED);
                        modified = true;
                    }
                }
            }
        } else {
            // With no audio service bound, only cached flags are checked and play states stay
            // untouched.
            int count = radio.playlist.size();
            for (int i = 0; i < count; i++) {
                if (isCancelled()) {
                    break;
                }
                AudioItem item = radio.playlist.getItem(i);
                if (item == null) {
                    continue;
                }
                String url = item.getUrl();
                if (radio.audioCacheService.hasItem(url)) {
                    CacheItem cacheItem = radio.audioCacheService.getItem(url);
                    if (cacheItem.isCached() && !(keepCaches && radio.isCached(url))) {
                        radio.audioCacheService.putBoolean(url, false);
                        modified = true;
                    }
                }
            }
        }
        return Boolean.valueOf(modified);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return updateCacheStates();
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean modified = (Boolean) result;
        // The adapter is notified only when the task was not cancelled and reported a change. A
        // null adapter is skipped.
        if (!isCancelled() && modified.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
