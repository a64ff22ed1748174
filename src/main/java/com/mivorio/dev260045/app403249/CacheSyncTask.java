/*
 * Brings AudioCacheService entries for a Radio76209 playlist into line with playback state on a
 * background thread. For each item, doInBackground may clear a cached flag through putBoolean,
 * start a queued download, set a STOPPED, PLAYING, STREAMING or PAUSED state, or leave the entry
 * alone. The result says whether any entry changed, and onPostExecute then refreshes the list
 * adapter on the UI thread. Without an audio service only the putBoolean step runs.
 */
package com.mivorio.dev260045.app403249;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {
	
	/**
	 * Must be set before execute; every step reads the owner's fields.
	 */
	Radio76209 owner;
	
	@Override
	protected final Object doInBackground(Object[] params) {
		boolean result = false;
		if(owner.playlist != null && owner.audioCacheService != null){
			// Read once per run, so a settings change during the loop takes effect on the next
			// task.
			final boolean offline = Settings.isStorageAvailable();
			final boolean preloadNext = Settings.isAutoDownloadEnabled();
			if(owner.audioService != null){
				final boolean playlistEquals = owner.playlist.isSame(owner.audioService.getPlaylist());
				// When the playlists differ, comparing against AudioItem.empty() makes audioEquals
				// false for every item, so no item is treated as the current one.
				final AudioItem serviceItem = (playlistEquals) ? owner.audioService.getCurrentItem() : AudioItem.empty();
				final int playlistSize = owner.playlist.size();
				// Checking isCancelled on each iteration lets cancel stop the scan between items.
				for(int i = 0; i < playlistSize && isCancelled() == false; i++){
					AudioItem audioItem = owner.playlist.getItem(i);
					if(audioItem != null){
						final String path = audioItem.getUrl();
						final boolean audioEquals = audioItem.isSameAs(serviceItem);
						if(owner.audioCacheService.hasItem(path)){
							CacheItem entry = owner.audioCacheService.getItem(path);
							if(entry.isCached() == true){
								// Calls putBoolean(path, false) on a cached entry when offline is
								// false or owner.isCachedFile reports no file for the path.
								if(offline == false || owner.isCachedFile(path) == false){
									owner.audioCacheService.putBoolean(path, false);
									result = true;
								}
							}
							CacheState state = entry.getState();
							// A QUEUED entry that is downloadable and has no file yet is
							// downloaded when preloadNext is on; the state is not changed here.
							if(preloadNext == true && state == CacheState.QUEUED){
								if(audioItem.isDownloadable()){
									if(owner.isCachedFile(audioItem.getUrl()) == false){
										owner.audioCacheService.download(audioItem.getUrl(), false, false);
									}
								}
							}else{
								// A PLAYING or STREAMING entry that is not the service's current
								// item is set to STOPPED.
								if(state == CacheState.PLAYING || state == CacheState.STREAMING){
									if(playlistEquals == false || audioEquals == false){
										owner.audioCacheService.setState(path, CacheState.STOPPED);
										result = true;
									}
								}
							}
						}
						// The current item is set to STREAMING or PLAYING while playing, or to
						// PAUSED when paused; any other state leaves it unchanged, even when the
						// item has no cache entry.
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
								if(offline == false || owner.isCachedFile(path) == false){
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
		// True when any entry was written, which tells onPostExecute to redraw the list.
		return new Boolean(result);
	}

	@Override
	protected final void onCancelled() {

	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean res = (Boolean)result;
		// onPostExecute runs on the UI thread, and a cancelled task skips the refresh.
		if(isCancelled() == false && res == true){
			BaseAdapter adapter = (BaseAdapter)owner.getListAdapter();
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
		}
	}
	
}
