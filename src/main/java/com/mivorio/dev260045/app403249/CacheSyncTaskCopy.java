/*
 * Reconciles AudioCacheService entries for Radio76222's playlist with the audio service's playback
 * on a background thread, and returns whether any row needs redrawing. For each item it may clear
 * a cached flag, start downloading a queued item, or reset a stale PLAYING or STREAMING state to
 * STOPPED. It also writes the service's current item as PLAYING, STREAMING or PAUSED.
 * onPostExecute redraws the list only for a true result from a run that was not cancelled. The
 * activity field has no constructor and must be set before execute.
 */
package com.mivorio.dev260045.app403249;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskCopy extends AsyncTask {
    Radio76222 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean dirty = false;
        // A missing playlist or cache service ends the run with false, so there is no redraw.
        if (this.activity.playlist == null || this.activity.audioCacheService == null) {
            if (this.activity.playlist != null) {
                AudioCacheService audioCacheService = this.activity.audioCacheService;
            }
        } else {
            boolean retention = Settings.isStorageAvailable();
            boolean downloads = Settings.isAutoDownloadEnabled();
            if (this.activity.audioService != null) {
                boolean thisPlaylist = this.activity.playlist.isSame(this.activity.audioService.getPlaylist());
                AudioItem current = thisPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.activity.playlist.size();
                // The loop condition checks cancellation before each item; earlier writes are not
                // undone.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUrl();
                        boolean isCurrent = item.isSameAs(current);
                        if (this.activity.audioCacheService.hasItem(id)) {
                            CacheItem cache = this.activity.audioCacheService.getItem(id);
                            // The flag is kept only when retention is on and the id's file is
                            // cached.
                            if (cache.isCached() && !(retention && this.activity.isCached(id))) {
                                this.activity.audioCacheService.putBoolean(id, false);
                                dirty = true;
                            }
                            CacheState cacheState = cache.getState();
                            // Downloads apply only to QUEUED entries while auto download is on.
                            // Otherwise, an entry reading PLAYING or STREAMING that is not this
                            // playlist's current item is set to STOPPED.
                            if (!downloads || cacheState != CacheState.QUEUED) {
                                if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                    if (!thisPlaylist || !isCurrent) {
                                        this.activity.audioCacheService.setState(id, CacheState.STOPPED);
                                        dirty = true;
                                    }
                                }
                            } else if (item.isDownloadable() && !this.activity.isCached(item.getUrl())) {
                                this.activity.audioCacheService.download(item.getUrl(), false, false);
                            }
                        }
                        // This runs even when hasItem was false, and after the reset above, so the
                        // live state wins. For example, a streaming current item is set to
                        // STREAMING and forces a redraw on every run.
                        if (thisPlaylist && isCurrent) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setState(id, CacheState.STREAMING);
                                    dirty = true;
                                } else {
                                    this.activity.audioCacheService.setState(id, CacheState.PLAYING);
                                    dirty = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setState(id, CacheState.PAUSED);
                                dirty = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service, only the cached-flag check runs.
                int size = this.activity.playlist.size();
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUrl();
                        if (this.activity.audioCacheService.hasItem(id)) {
                            CacheItem cache = this.activity.audioCacheService.getItem(id);
                            if (cache.isCached() && !(retention && this.activity.isCached(id))) {
                                this.activity.audioCacheService.putBoolean(id, false);
                                dirty = true;
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(dirty);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        BaseAdapter adapter;
        Boolean dirty = (Boolean) result;
        // This runs on the UI thread. The adapter is fetched and cast only after the cancel and
        // dirty checks pass.
        if (!isCancelled() && dirty.booleanValue() && (adapter = (BaseAdapter) this.activity.getListAdapter()) != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
