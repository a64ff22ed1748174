/*
 * Links the activity to the audio player service. On connect it stores the service, refreshes the
 * now-playing display, starts blinking if this playlist is paused, and settles which playlist the
 * activity and service share. On the first list load it also syncs the playlist into the service
 * and rebuilds the list view. On disconnect it only clears the connected flag.
 */
package com.mivorio.dev260045.app403249;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
   final Radio76229 activity;

   PlayerServiceConnection(Radio76229 radio) {
      activity = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
      activity.mAudioService = (AudioService)((ServiceBinder)ibinder).getService();
      activity.mServiceConnected = true;
      activity.updateNowPlaying();
      // Blinking starts only when this activity's playlist is the one playing and the service is
      // in the Paused state.
      if (activity.mAudioService != null && activity.isPlayingPlaylist() && activity.mAudioService.getState() == PlaybackState.Paused)
         activity.startBlinking();
      if (activity.mPlaylist != null && activity.mAudioService != null) {
         Playlist playlist = activity.mAudioService.getPlaylist();

         // A non-empty service playlist wins: if it is this station's, the activity adopts it. A
         // null or empty one is replaced by the activity's playlist.
         if (playlist != null && playlist.size() != 0) {
            // A non-empty service playlist that belongs to another station changes neither side.
            if (activity.mPlaylist.isSame(playlist)) {
               activity.mPlaylist = playlist;
               activity.mAudioService.refresh();
               PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
               if (playlistadapter != null)
                  playlistadapter.setPlaylist(playlist);
            }
         } else {
            activity.mAudioService.setPlaylist(activity.mPlaylist);
            activity.mAudioService.refresh();
         }
         if (activity.mFirstListLoad) {
            activity.syncServicePlaylist(activity.mPlaylist);
            activity.updateListView(activity.getListView());
         }
      }
   }

   @Override
   public final void onServiceDisconnected(ComponentName componentname) {
      // The service reference itself stays set; only mServiceConnected records that the connection
      // is gone.
      activity.mServiceConnected = false;
   }
}
