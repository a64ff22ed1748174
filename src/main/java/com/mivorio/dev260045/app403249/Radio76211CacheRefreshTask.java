/*
 * Reconciles the cache service's per-item records with the screen's playlist on a background
 * thread, and refreshes the list when anything changed. doInBackground walks every playlist item.
 * If the audio service is bound and holds the same playlist, it also syncs the current track's
 * cache state with the player. Otherwise it only clears stale cached flags. The Boolean it returns
 * reaches onPostExecute on the UI thread, which calls notifyDataSetChanged only when that value is
 * true.
 */
package com.mivorio.dev260045.app403249;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio76211CacheRefreshTask extends AsyncTask {
   /**
    * Not set by any constructor, so it must be assigned before execute; doInBackground
    * dereferences it at once.
    */
   Radio76211 radio;

   @Override
   protected final Object doInBackground(Object[] params) {
      boolean updateTitle = false;

      // With no playlist or no cache service there is nothing to reconcile, so false is returned
      // and the list is not refreshed.
      if (radio.playlist == null || radio.cacheService == null) {
         return new Boolean(updateTitle);
      }

      // Both settings are read once per run and apply to every item in the loop.
      final boolean allowProtected = Settings.isStorageAvailable();
      final boolean enableDownloads = Settings.isAutoDownloadEnabled();

      if (radio.audioService != null) {
         //
         // Cross-referencing cache service with audio service
         //

         // Get currently playing item
         final Playlist servicePlaylist = radio.audioService.getPlaylist();
         // When the screen shows a different playlist from the service, currentItem is
         // AudioItem.empty(), so no item counts as current and the state sync further down is
         // skipped.
         final boolean playlistsEqual = radio.playlist.isSame(servicePlaylist);
         final AudioItem currentItem = (playlistsEqual) ? radio.audioService.getCurrentItem() : AudioItem.empty();

         // iterate through local playlist
         final int count = radio.playlist.size();
         for (int i = 0; i < count; i++) {
            // Checked per item, so cancel stops the walk between items; after a cancel, AsyncTask
            // calls the empty onCancelled instead of onPostExecute, so no refresh follows.
            if (isCancelled()) {
               break;
            }

            final AudioItem item = radio.playlist.getItem(i);
            if (item == null) {
               continue;
            }
            final String uri = item.getUrl();
            final boolean isCurrent = item.isSameAs(currentItem);
            if (radio.cacheService.hasItem(uri)) {
               final CacheItem cacheItem = radio.cacheService.getItem(uri);
               // A cached flag survives only if storage is available and radio.isCached confirms
               // the file; with storage unavailable, every cached entry is reset to false.
               if (cacheItem.isCached() && (!(allowProtected && radio.isCached(uri)))) {
                  radio.cacheService.putBoolean(uri, false);
                  updateTitle = true;
               }
               final CacheState state = cacheItem.getState();
               // Queued items start downloading only with auto-download on, and only if
               // downloadable and not an asset.
               if (enableDownloads && state == CacheState.QUEUED) {
                  if (item.isDownloadable() && !item.isAsset()) {
                     radio.cacheService.download(item.getUrl(), false, false);
                  }
               } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                  // Reset a playing state left on an item that is not the current track
                  if (!playlistsEqual || !isCurrent) {
                     radio.cacheService.setState(uri, CacheState.STOPPED);
                     updateTitle = true;
                  }
               }
            }
            // The steps below need the service to hold this same playlist.
            if (!playlistsEqual) {
               continue;
            }
            // Ensure item cache state matches current audio service track state
            if (isCurrent) {
               // Playing and streaming gives STREAMING, playing alone gives PLAYING, and paused
               // gives PAUSED; any other player state leaves the cache state untouched.
               if (radio.audioService.isPlaying()) {
                  if (radio.audioService.isStreaming()) {
                     radio.cacheService.setState(uri, CacheState.STREAMING);
                     updateTitle = true;
                  } else {
                     radio.cacheService.setState(uri, CacheState.PLAYING);
                     updateTitle = true;
                  }
               } else if (radio.audioService.isPaused()){
                  radio.cacheService.setState(uri, CacheState.PAUSED);
                  updateTitle = true;
               }
            }
         }
      } else {
         //
         // No audio service
         //

         // iterate through local playlist
         final int count = radio.playlist.size();
         for (int i = 0; i < count; i++) {
            if (isCancelled()) {
               break;
            }

            final AudioItem item = radio.playlist.getItem(i);
            if (item == null) {
               continue;
            }
            final String uri = item.getUrl();
            // Without an audio service there is no current track, so only the cached flags are
            // reconciled and no states change.
            if (!radio.cacheService.hasItem(uri)) {
               continue;
            }
            final CacheItem cacheItem = radio.cacheService.getItem(uri);
            final boolean isCached = cacheItem.isCached();
            if (isCached && (!(allowProtected && radio.isCached(uri)))) {
               radio.cacheService.putBoolean(uri, false);
               updateTitle = true;
            }
         }
      }

      return new Boolean(updateTitle);
   }

   @Override
   protected final void onCancelled() {
   }

   @Override
   protected final void onPostExecute(Object result) {
      final Boolean updateTitle = (Boolean)result;
      // Refreshes only when the task was not cancelled and at least one record changed.
      if (isCancelled() != true && updateTitle) {
         final BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
         if (adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }
   }
}
