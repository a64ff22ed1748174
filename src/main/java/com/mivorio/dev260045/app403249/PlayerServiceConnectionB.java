/*
 * Links the activity to the audio player service. On connect it stores the service, refreshes the
 * now-playing display, starts the progress timer if this playlist is paused, and settles which
 * playlist the two share. On the first launch it also syncs the playlist into the service and
 * refreshes the list adapter. On disconnect it only clears serviceBound.
 */
package com.mivorio.dev260045.app403249;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionB implements ServiceConnection {
   final Radio76230 activity;

   PlayerServiceConnectionB(Radio76230 radio) {
      activity = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      activity.audioService = (AudioService)((ServiceBinder)binder).getService();
      activity.serviceBound = true;
      activity.updateNowPlaying();
      // The timer starts only while this activity's playlist is active and the service reports
      // Paused.
      if (activity.audioService != null && activity.isPlaybackActive() && activity.audioService.getState() == PlaybackState.Paused)
         activity.progressTimer.start();
      if (activity.playlist != null && activity.audioService != null) {
         Playlist playlist = activity.audioService.getPlaylist();

         // A non-empty service playlist wins: if it is this station's, the activity adopts it. A
         // null or empty one is replaced by the activity's playlist.
         if (playlist != null && playlist.size() != 0) {
            // A non-empty service playlist that is not this station's leaves both sides unchanged.
            if (activity.playlist.isSame(playlist)) {
               activity.playlist = playlist;
               activity.audioService.refresh();
               PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
               if (playlistadapter != null)
                  playlistadapter.setPlaylist(playlist);
            }
         } else {
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.refresh();
         }
         if (activity.firstLaunch) {
            activity.syncServicePlaylist(activity.playlist);
            activity.refreshListAdapter(activity.getListView());
         }
      }
   }

   @Override
   public final void onServiceDisconnected(ComponentName componentname) {
      // audioService is not cleared here; serviceBound alone signals that the connection is gone.
      activity.serviceBound = false;
   }
}
