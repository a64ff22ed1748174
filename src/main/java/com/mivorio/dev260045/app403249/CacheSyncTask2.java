/*
 * Same reconciliation as the Radio76209 version, for a Radio76210 owner, using owner.isCached for
 * the file check. A background pass over the playlist clears cached flags, starts queued
 * downloads, and marks the service's current item STREAMING, PLAYING or PAUSED while stopping
 * others. It returns whether anything changed so onPostExecute can redraw.
 */
package com.mivorio.dev260045.app403249;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask {
	
	/**
	 * Set before execute; the task reads the owner's playlist and both services.
	 */
	Radio76210 owner;
	
	@Override
	protected final Object doInBackground(Object[] params) {
		boolean result = false;
		if(owner.playlist != null && owner.audioCacheService != null){
			final boolean offline = Settings.isStorageAvailable();
			final boolean preloadNext = Settings.isAutoDownloadEnabled();
			if(owner.audioService != null){
				final boolean playlistEquals = owner.playlist.isSame(owner.audioService.getPlaylist());
				// A differing playlist yields an empty item to compare against, so no entry counts
				// as the current one.
				final AudioItem serviceItem = (playlistEquals) ? owner.audioService.getCurrentItem() : AudioItem.empty();
				final int playlistSize = owner.playlist.size();
				// The cancel check in the loop condition ends the scan at the next item after
				// cancel.
				for(int i = 0; i < playlistSize && isCancelled() == false; i++){
					AudioItem audioItem = owner.playlist.getItem(i);
					if(audioItem != null){
						final String path = audioItem.getUrl();
						final boolean audioEquals = audioItem.isSameAs(serviceItem);
						if(owner.audioCacheService.hasItem(path)){
							CacheItem entry = owner.audioCacheService.getItem(path);
							if(entry.isCached() == true){
								// putBoolean(path, false) is called when offline is false or
								// owner.isCached has no copy of the path.
								if(offline == false || owner.isCached(path) == false){
									owner.audioCacheService.putBoolean(path, false);
									result = true;
								}
							}
							CacheState state = entry.getState();
							// Queued entries trigger a download only when preloadNext is on, the
							// item is downloadable and nothing is cached yet.
							if(preloadNext == true && state == CacheState.QUEUED){
								if(audioItem.isDownloadable()){
									if(owner.isCached(audioItem.getUrl()) == false){
										owner.audioCacheService.download(audioItem.getUrl(), false, false);
									}
								}
							}else{
								if(state == CacheState.PLAYING || state == CacheState.STREAMING){
									// Stops an entry still marked PLAYING or STREAMING unless it
									// is the service's current item in the same playlist.
									if(playlistEquals == false || audioEquals == false){
										owner.audioCacheService.setState(path, CacheState.STOPPED);
										result = true;
									}
								}
							}
						}
						// Applied whether or not the item had a cache entry; a service neither
						// playing nor paused leaves the state alone.
						if(playlistEquals == true && audioEquals == true){
							if(owner.audioService.isPlaying() == true){
								if(owner.audioService.isStreaming() == true){
									owner.audioCacheService.setState(path, CacheState.STREAMING);
									result = true;
								}else{
									owner.audioCacheService.setState(path, CacheState.PLAYING);
									result = true;
								}
							}else if(owner.audioService.isPaused() == true){
								owner.audioCacheService.setState(path, CacheState.PAUSED);
								result = true;
							}
						}
					}
				}
			}else{
				final int playlistSize = owner.playlist.size();
				for(int i = 0; i < playlistSize && isCancelled() == false; i++){
					AudioItem audioItem = owner.playlist.getItem(i);
					if(audioItem != null){
						final String path = audioItem.getUrl();
						if(owner.audioCacheService.hasItem(path)){
							CacheItem entry = owner.audioCacheService.getItem(path);
							if(entry.isCached() == true){
								if(offline == false || owner.isCached(path) == false){
									owner.audioCacheService.putBoolean(path, false);
									result = true;
								}
							}
						}
					}
				}
			}
		}else{
			if(owner.playlist != null){
				AudioCacheService service = owner.audioCacheService;
			}
		}
		return new Boolean(result);
	}

	@Override
	protected final void onCancelled() {

	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean res = (Boolean)result;
		// Runs on the UI thread; the adapter is redrawn only when the task was not cancelled and
		// reported a change.
		if(isCancelled() == false && res == true){
			BaseAdapter adapter = (BaseAdapter)owner.getListAdapter();
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
		}
	}
	
}
