/*
 * Runs off the UI thread over every playlist item, comparing each against the cache service and,
 * when bound, the audio service. It clears cached flags that no longer hold, queues downloads, and
 * aligns playing, streaming, paused and stopped states with the service. It returns whether
 * anything changed. onPostExecute uses that result to redraw the list adapter once.
 */
package com.mivorio.dev260045.app403249;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache and playback states of the playlist's items up to date.
final class CacheRefreshTask extends AsyncTask {
    /**
     * Must be set before execute; doInBackground dereferences it at once.
     */
    Radio76217 activity;

    @Override
    protected final Object doInBackground(Object[] objArr) {
        if (this.activity.playlist == null || this.activity.audioCacheService == null) {
            // With no playlist or cache service there is nothing to compare, so false keeps the
            // list from being redrawn.
            return Boolean.valueOf(false);
        }
        boolean cachingEnabled = Preferences.isCachingEnabled();
        boolean autoDownload = Preferences.isAutoDownloadEnabled();
        boolean changed = false;
        int count;
        if (this.activity.audioService != null) {
            boolean playingThisPlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
            // When the service plays another playlist, items are compared with an empty item, and
            // the playingThisPlaylist checks below stop any stale playing state.
            AudioItem currentItem = playingThisPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
            count = this.activity.playlist.getCount();
            boolean changedInList = false;
            // Cancellation is checked before each item, so a cancel stops mid-list while keeping
            // changes already made.
            for (int i2 = 0; i2 < count && !isCancelled(); i2++) {
                AudioItem item = this.activity.playlist.getItem(i2);
                if (item != null) {
                    String key = item.getId();
                    boolean isCurrent = item.matches(currentItem);
                    if (this.activity.audioCacheService.hasItem(key)) {
                        CacheItem cacheItem = this.activity.audioCacheService.getItem(key);
                        if (cacheItem.isCached()) {
                            // A cached item is marked uncached when caching is off or hasNewHtml
                            // is false for its key.
                            if (!cachingEnabled || !Radio76217.hasNewHtml(this.activity, key)) {
                                this.activity.audioCacheService.setCached(key, false);
                                changedInList = true;
                            }
                        }
                        CacheState state = cacheItem.getState();
                        // A queued item is downloaded only when it is downloadable and not local.
                        // In that branch the playing or streaming check below is skipped.
                        if (autoDownload && state == CacheState.QUEUED) {
                            if (item.isDownloadable() && !item.getLocation().isLocal()) {
                                this.activity.audioCacheService.download(item.getId(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playingThisPlaylist || !isCurrent)) {
                            this.activity.audioCacheService.setState(key, CacheState.STOPPED);
                            changedInList = true;
                        }
                    }
                    // The current item's state is set even without a cache entry. If the service
                    // is neither playing nor paused, the state is left as it is.
                    if (playingThisPlaylist && isCurrent) {
                        if (this.activity.audioService.isPlaying()) {
                            if (this.activity.audioService.isStreaming()) {
                                this.activity.audioCacheService.setState(key, CacheState.STREAMING);
                            } else {
                                this.activity.audioCacheService.setState(key, CacheState.PLAYING);
                            }
                            changedInList = true;
                        } else if (this.activity.audioService.isPaused()) {
                            this.activity.audioCacheService.setState(key, CacheState.PAUSED);
                            changedInList = true;
                        }
                    }
                }
            }
            changed = changedInList;
        } else {
            // Without an audio service, only the cached flags are rechecked, with the same rule as
            // above; playback states are left alone.
            count = this.activity.playlist.getCount();
            for (int i3 = 0; i3 < count && !isCancelled(); i3++) {
                AudioItem item = this.activity.playlist.getItem(i3);
                if (item != null) {
                    String key = item.getId();
                    if (this.activity.audioCacheService.hasItem(key) && this.activity.audioCacheService.getItem(key).isCached() && (!cachingEnabled || !Radio76217.hasNewHtml(this.activity, key))) {
                        this.activity.audioCacheService.setCached(key, false);
                        changed = true;
                    }
                }
            }
        }
        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        // doInBackground always returns a non-null Boolean, so unboxing here cannot fail.
        Boolean bool = (Boolean) obj;
        if (!isCancelled() && bool.booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter) this.activity.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
