package com.mivorio.dev260045.app403249;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionB implements ServiceConnection {
   final Radio76230 activity;

   PlayerServiceConnectionB(Radio76230 radio) {
      activity = radio;
   }

   /**
    * The binder must be a ServiceBinder, or the cast throws ClassCastException.
    */
   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      activity.audioService = (AudioService)((ServiceBinder)binder).getService();
      activity.serviceBound = true;
      Radio76230.prepareServiceState();
      activity.updateNowPlaying();
      // A paused service is resumed only while isPlaybackActive holds.
      if (activity.audioService != null && activity.isPlaybackActive() && activity.audioService.getPlaybackState() == PlaybackState.Paused)
         Radio76230.resumePlayback(activity);
      if (activity.playlist != null && activity.audioService != null) {
         Playlist playlist = activity.audioService.getPlaylist();

         // A non-empty service playlist wins: if it differs, the activity adopts it and restores
         // the stored index. A null or empty one is replaced by the activity's playlist.
         if (playlist != null && playlist.size() != 0) {
            if (activity.playlist.isDifferentFrom(playlist)) {
               activity.playlist = playlist;
               activity.audioService.reload();
               activity.audioService.setCurrentIndex(Radio76230.getStoredIndex());
               Radio76230.getStoredIndex();
               PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
               if (playlistadapter != null)
                  playlistadapter.setPlaylist(playlist);
            }
         } else {
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.reload();
            activity.audioService.setCurrentIndex(Radio76230.getStoredIndex());
         }
         Radio76230.getStoredIndex();
         // First-start handling and the scroll restore run only when firstLaunch is set.
         if (activity.firstLaunch) {
            Radio76230.applyFirstStart(activity);
            Radio76230.scrollToSavedPosition(activity);
         }
      }
   }

   @Override
   public final void onServiceDisconnected(ComponentName componentname) {
      activity.serviceBound = false;
   }
}
