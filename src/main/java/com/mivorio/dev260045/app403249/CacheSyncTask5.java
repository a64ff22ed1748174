/*
 * Runs off the UI thread to bring each playlist entry's cache record into line with the activity's
 * stored files and the player service, then refreshes the list on the UI thread if any record
 * changed. doInBackground walks the playlist once per item: it clears cached flags the activity no
 * longer backs, starts queued downloads, stops stale playing states and writes the current item's
 * live state, and it returns whether anything changed. onPostExecute uses that Boolean to decide
 * on notifyDataSetChanged. No constructor sets activity, so it must be assigned before execute.
 */
package com.mivorio.dev260045.app403249;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask5 extends AsyncTask {
   Radio76228 activity;

   // Brings the cache entries of the playlist in line with the player's current state.
   @Override
   protected final Object doInBackground(Object[] params) {
      boolean changed = false;

      // Without a playlist or a cache service there is nothing to compare, so the task reports no
      // change.
      if (activity.playlist == null || activity.audioCacheService == null)
         return new Boolean(changed);

      // Both settings are read once per run, so a change during the loop takes effect only on the
      // next run.
      boolean keepCached = Settings.isStorageAvailable();
      boolean downloadQueued = Settings.isAutoDownloadEnabled();

      if (activity.audioService != null) {
         // When the service plays another playlist, playlistActive is false, so no item is treated
         // as current below and every PLAYING or STREAMING record is sent to STOPPED.
         boolean playlistActive = activity.playlist.isSame(activity.audioService.getPlaylist());

         AudioItem currentItem;
         if (playlistActive)
            currentItem = activity.audioService.getCurrentItem();
         else
            currentItem = AudioItem.empty();

         int count = activity.playlist.size();
         // The loop stops early once the task is cancelled; changes already written to the cache
         // service stay.
         for (int i = 0; i < count && !isCancelled(); i++) {
            AudioItem audioItem = activity.playlist.getItem(i);
            if (audioItem != null) {
               String url = audioItem.getUrl();
               boolean isCurrent = audioItem.isSameAs(currentItem);

               if (activity.audioCacheService.hasItem(url)) {
                  CacheItem cacheItem = activity.audioCacheService.getItem(url);

                  // A cached flag survives only when storage is available and activity.isCached
                  // still finds the file. For example, with storage unavailable and the flag true,
                  // the flag is cleared and changed becomes true.
                  if (cacheItem.isCached() && !(keepCached && activity.isCached(url))) {
                     activity.audioCacheService.putBoolean(url, false);
                     changed = true;
                  }

                  CacheState cacheState = cacheItem.getState();
                  // A QUEUED record is downloaded only when auto-download is on, the item is
                  // downloadable and the activity does not hold it yet. Starting a download does
                  // not set changed. With auto-download off, QUEUED matches neither branch and is
                  // left alone.
                  if (downloadQueued && cacheState == CacheState.QUEUED) {
                     if (audioItem.isDownloadable() && !activity.isCached(audioItem.getUrl())) {
                        activity.audioCacheService.download(audioItem.getUrl(), false, false);
                     }
                  } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!playlistActive || !isCurrent)) {
                     activity.audioCacheService.setState(url, CacheState.STOPPED);
                     changed = true;
                  }
               }

               // The current item's record mirrors the service. Streaming takes precedence over
               // plain playing, a paused service gives PAUSED, and any other service state writes
               // nothing. changed is set even when the written state equals the old one.
               if (playlistActive && isCurrent) {
                  if (activity.audioService.isPlaying()) {
                     if (activity.audioService.isStreaming()) {
                        activity.audioCacheService.setState(url, CacheState.STREAMING);
                        changed = true;
                     } else {
                        activity.audioCacheService.setState(url, CacheState.PLAYING);
                        changed = true;
                     }
                  } else if (activity.audioService.isPaused()) {
                     activity.audioCacheService.setState(url, CacheState.PAUSED);
                     changed = true;
                  }
               }
            }
         }
      } else {
         // Without a player service only the cached flags are reconciled; no playback state is
         // written.
         int count = activity.playlist.size();
         for (int i = 0; i < count && !isCancelled(); i++) {
            AudioItem audioItem = activity.playlist.getItem(i);
            if (audioItem != null) {
               String url = audioItem.getUrl();
               if (activity.audioCacheService.hasItem(url)
                     && activity.audioCacheService.getItem(url).isCached()
                     && !(keepCached && activity.isCached(url))) {
                  activity.audioCacheService.putBoolean(url, false);
                  changed = true;
               }
            }
         }
      }

      return new Boolean(changed);
   }

   @Override
   protected final void onCancelled() {}

   @Override
   protected final void onPostExecute(Object result) {
      // The result is always the Boolean returned by doInBackground.
      boolean changed = ((Boolean) result).booleanValue();

      if (isCancelled())
         return;

      if (!changed)
         return;

      // The cast requires the list adapter to be a BaseAdapter; a null adapter is skipped.
      BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

      if (adapter != null)
         adapter.notifyDataSetChanged();
   }
}
