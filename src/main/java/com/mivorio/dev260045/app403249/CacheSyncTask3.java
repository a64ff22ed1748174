/*
 * Background pass that reconciles AudioCacheService entries with Radio76221's playlist and, when
 * one exists, the audio service's playback. doInBackground walks each playlist item and clears
 * cached flags that should not be kept. It starts queued downloads, resets stale PLAYING or
 * STREAMING states to STOPPED, writes the current track's live state, and records whether anything
 * shown changed. onPostExecute then redraws the activity's list once if that flag is set and the
 * task was not cancelled. The activity field has no constructor and must be set before execute.
 */
package com.mivorio.dev260045.app403249;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask3 extends AsyncTask {
    Radio76221 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean dirty = false;
        // The playlist and the cache service are both required; if either is missing, the task
        // returns false and nothing is redrawn.
        if (this.activity.playlist != null && this.activity.cacheService != null) {
            // The settings are read once per run, so a change made during the loop takes effect on
            // the next run.
            boolean retention = Settings.isStorageAvailable();
            boolean downloads = Settings.isAutoDownloadEnabled();
            if (this.activity.audioService != null) {
                boolean thisPlaylist = this.activity.playlist.isSame(this.activity.audioService.getPlaylist());
                // isCurrent only matters when thisPlaylist is true, so for another playlist the
                // AudioItem.empty() placeholder is compared but never acted on.
                AudioItem current = thisPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.activity.playlist.size();
                for (int i = 0; i < size; i++) {
                    // Cancellation is checked before each item. Writes already made stay in place,
                    // and onPostExecute skips the redraw.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = this.activity.playlist.getItem(i);
                    // Null playlist entries are skipped without touching the cache service.
                    if (item != null) {
                        String id = item.getUrl();
                        boolean isCurrent = item.isSameAs(current);
                        if (this.activity.cacheService.hasItem(id)) {
                            CacheItem cache = this.activity.cacheService.getItem(id);
                            if (cache.isCached()) {
                                // A cached entry keeps its flag only when retention is on and
                                // isCached accepts the id. With retention off, every cached
                                // flag in the playlist is cleared.
                                boolean keep = retention && this.activity.isCached(id);
                                if (!keep) {
                                    this.activity.cacheService.putBoolean(id, false);
                                    dirty = true;
                                }
                            }
                            CacheState cacheState = cache.getState();
                            // A queued, downloadable entry whose file is not cached yet is
                            // downloaded. This alone does not set dirty, so the list is not
                            // redrawn for it.
                            if (downloads && cacheState == CacheState.QUEUED) {
                                if (item.isDownloadable()) {
                                    if (!this.activity.isCached(item.getUrl())) {
                                        this.activity.cacheService.download(item.getUrl(), false, false);
                                    }
                                }
                            } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                if (!thisPlaylist || !isCurrent) {
                                    this.activity.cacheService.setState(id, CacheState.STOPPED);
                                    dirty = true;
                                }
                            }
                        }
                        // This runs whether or not hasItem matched, and after the reset above, so
                        // the current item ends in its live state. It sets dirty on every run
                        // while playing or paused.
                        if (thisPlaylist && isCurrent) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.cacheService.setState(id, CacheState.STREAMING);
                                    dirty = true;
                                } else {
                                    this.activity.cacheService.setState(id, CacheState.PLAYING);
                                    dirty = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.cacheService.setState(id, CacheState.PAUSED);
                                dirty = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service, only the cached-flag check runs; states are not changed
                // and no downloads start.
                int size = this.activity.playlist.size();
                for (int i = 0; i < size; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUrl();
                        if (this.activity.cacheService.hasItem(id) && this.activity.cacheService.getItem(id).isCached()) {
                            boolean keep = retention && this.activity.isCached(id);
                            if (!keep) {
                                this.activity.cacheService.putBoolean(id, false);
                                dirty = true;
                            }
                        }
                    }
                }
            }
        } else {
            if (this.activity.playlist != null) {
                AudioCacheService cacheService = this.activity.cacheService;
            }
        }
        return new Boolean(dirty);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean dirty = (Boolean) result;
        // This runs on the UI thread, and the list is redrawn at most once per run.
        if (!isCancelled()) {
            if (dirty.booleanValue()) {
                // The list adapter is expected to be a BaseAdapter; a null adapter is skipped.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
