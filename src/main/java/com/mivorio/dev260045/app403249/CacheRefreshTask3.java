/*
 * Compares each Radio76230 playlist item with the cache service off the UI thread. It resets
 * cached flags, starts downloads and rewrites per-item playback states, then refreshes the list
 * adapter if anything changed. No constructor sets the radio field, so it must be assigned before
 * execute.
 */
package com.mivorio.dev260045.app403249;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

// Brings the cache entries of the playlist in line with the playback state.
final class CacheRefreshTask3 extends AsyncTask<Object, Object, Object> {

	Radio76230 radio;
	
	@Override
	protected Object doInBackground(Object... data) {
		boolean dirty = false;
		// Nothing is done without both a playlist and a cache service, and the result is then
		// false.
		if (radio.playlist != null && radio.audioCacheService != null) {
			boolean autoremove = Settings.isStorageAvailable();
			boolean noqueue = Settings.isAutoDownloadEnabled();
			if (radio.audioService != null) {
				boolean sameList = radio.playlist.isSame(radio.audioService.getPlaylist());
				// When the service holds a different playlist, AudioItem.empty() is used as the
				// match and sameList is false, so no item is given a playing, streaming or paused
				// state.
				AudioItem match = sameList ? radio.audioService.getCurrentItem() : AudioItem.empty();
				for (int i = 0, c = radio.playlist.size(); i < c && !isCancelled(); i++) {
					AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						String uri = item.getUrl();
						boolean sameItem = item.isSameAs(match);
						if (radio.audioCacheService.hasItem(uri)) {
							CacheItem cacheItem = radio.audioCacheService.getItem(uri);
							// A cached entry gets putBoolean(uri, false) unless autoremove is on
							// and the activity also reports the URI as cached.
							if (cacheItem.isCached() && !(autoremove && radio.isCached(uri))) {
								radio.audioCacheService.putBoolean(uri, false);
								dirty = true;
							}
							CacheState state = cacheItem.getState();
							// With noqueue on, a queued downloadable item that is not cached is
							// downloaded; otherwise a playing or streaming entry that is not the
							// service's current item is stopped.
							if (noqueue && state == CacheState.QUEUED) {
								if (item.isDownloadable() && !radio.isCached(item.getUrl())) {
									radio.audioCacheService.download(item.getUrl(), false, false);
								}
							} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
									&& (!sameList || !sameItem)) {
								radio.audioCacheService.setState(uri, CacheState.STOPPED);
								dirty = true;
							}
						}
						if (sameList && sameItem) {
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									radio.audioCacheService.setState(uri, CacheState.STREAMING);
									dirty = true;
								} else {
									radio.audioCacheService.setState(uri, CacheState.PLAYING);
									dirty = true;
								}
							} else if (radio.audioService.isPaused()) {
								radio.audioCacheService.setState(uri, CacheState.PAUSED);
								dirty = true;
							}
						}
					}
				}
			} else {
				// Without an audio service, only cached flags are reset.
				for (int i = 0, c = radio.playlist.size(); i < c && !isCancelled(); i++) {
					AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						String uri = item.getUrl();
						if (radio.audioCacheService.hasItem(uri)) {
							CacheItem cacheItem = radio.audioCacheService.getItem(uri);
							if (cacheItem.isCached() && !(autoremove && radio.isCached(uri))) {
								radio.audioCacheService.putBoolean(uri, false);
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
	protected void onCancelled() {
		
	}
	
	@Override
	protected void onPostExecute(Object obj) {
		boolean dirty = (Boolean) obj;
		if (!isCancelled() && dirty) {
			ListAdapter adapter = radio.getListAdapter();
			if (adapter != null) {
				((BaseAdapter) adapter).notifyDataSetChanged();
			}
		}
	}
}
