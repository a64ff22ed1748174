/*
 * Runs in the background for Radio76219, walking its playlist to match cache service entries with
 * the playback service, and refreshes the list adapter afterwards if any entry was written.
 * Protected items keep their stored flag, and the rest lose it. Queued items may start
 * downloading, stale playing entries are stopped and the current item takes the service's state.
 * With no playback service bound, only the flag step runs. The radio field must be set before
 * execute, since it is dereferenced unchecked.
 */
package com.mivorio.dev260045.app403249;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTaskV2 extends AsyncTask<Object, Object, Boolean> {

	Radio76219 radio;

	@Override
	protected final Boolean doInBackground(Object... params) {
		boolean changed = false;

		if (radio.playlist != null && radio.cacheService != null) {
			// Both settings are read once per run, so changing them while the loop runs only
			// applies on the next refresh.
			boolean cacheOnPlayMode = Settings.isStorageAvailable();
			boolean queueCaching = Settings.isAutoDownloadEnabled();

			if (radio.audioService != null) {
				boolean playlistMatches = radio.playlist.isSame(radio.audioService.getPlaylist());
				AudioItem currentItem = playlistMatches ? radio.audioService.getCurrentItem() : AudioItem.empty();

				// Check each item's cache entry and playback state
				for (int i = 0, k = radio.playlist.size(); i < k; i++) {
					if (isCancelled()) {
						break;
					}

					final AudioItem item = radio.playlist.getItem(i);
					if (item != null) {

						final String key = item.getUrl();
						final boolean matchesCurrent = item.isSameAs(currentItem);

						if (radio.cacheService.hasItem(key)) {

							// Clear the saved flag unless the item is protected
							final CacheItem cacheItem = radio.cacheService.getItem(key);
							// For example, with caching-on-play off, every cached entry loses its
							// flag; with it on, entries that radio.isCached reports keep it.
							if (cacheItem.isCached() && !(cacheOnPlayMode && radio.isCached(key))) {
								radio.cacheService.putBoolean(key, false);
								changed = true;
							}

							CacheState itemState = cacheItem.getState();

							// With auto-download off, a QUEUED entry falls through to the else-if,
							// which it doesn't match, so it is left untouched.
							if (queueCaching && itemState == CacheState.QUEUED) {
								if (item.isDownloadable() && !radio.isCached(item.getUrl())) {
									radio.cacheService.download(item.getUrl(), false, false);
								}
							} else if ((itemState == CacheState.PLAYING || itemState == CacheState.STREAMING)
									&& (!playlistMatches || !matchesCurrent)) {
								// For example, a track still marked PLAYING after the service
								// moved to another item, or to another playlist, becomes STOPPED.
								radio.cacheService.setState(key, CacheState.STOPPED);
								changed = true;
							}

						}

						// Update playback state
						if (playlistMatches && matchesCurrent) {
							// Only the service's current item reaches this point; a stopped
							// service leaves its state as written by the stop step above.
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									radio.cacheService.setState(key, CacheState.STREAMING);
									changed = true;
								} else {
									radio.cacheService.setState(key, CacheState.PLAYING);
									changed = true;
								}
							} else if (radio.audioService.isPaused()) {
								radio.cacheService.setState(key, CacheState.PAUSED);
								changed = true;
							}
						}

					}
				}
			} else {
				// Check each item's cache entry
				for (int i = 0, k = radio.playlist.size(); i < k; i++) {
					if (isCancelled()) {
						break;
					}

					final AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						final String key = item.getUrl();
						if (radio.cacheService.hasItem(key)) {
							CacheItem cacheItem = radio.cacheService.getItem(key);
							if (cacheItem.isCached() && !(cacheOnPlayMode && radio.isCached(key))) {
								radio.cacheService.putBoolean(key, false);
								changed = true;
							}
						}
					}
				}
			}
		}

		return Boolean.valueOf(changed);
	}

	@Override
	protected final void onPostExecute(Boolean result) {
		// If completed normally and something has changed, refresh views
		if (!isCancelled() && result.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected final void onCancelled() {
		// Do nothing
	}

}
