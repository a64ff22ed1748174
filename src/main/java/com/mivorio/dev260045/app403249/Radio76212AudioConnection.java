package com.mivorio.dev260045.app403249;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Anonymous ServiceConnection for audio service
 */
final class Radio76212AudioConnection implements ServiceConnection {
   final Radio76212 radio;

   Radio76212AudioConnection(Radio76212 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder service) {
      // The binder must be a ServiceBinder holding an AudioService, or this cast throws
      // ClassCastException. audioService is set before anything below reads it.
      radio.audioService = (AudioService)((ServiceBinder)service).getService();
      radio.connected = true;

      // Update now playing text
      radio.updateNowPlaying();

      // Restore paused state if we were paused
      if (radio.audioService != null && radio.isPlaylistPlaying()) {
         // The paused state is restored only while this playlist is the one playing.
         if (radio.audioService.getState() == PlaybackState.Paused) {
            radio.progressIndicator.start();
         }
      }

      // Update playlist reference
      if (radio.playlist != null && radio.audioService != null) {
         final Playlist servicePlaylist = radio.audioService.getPlaylist();
         // A null or empty service playlist has nothing to keep, so the local playlist is handed
         // to the service instead.
         if (servicePlaylist != null && servicePlaylist.size() != 0) {
            // A service playlist from the same source is adopted, so screen, adapter and service
            // share one object. One from another source is left as it is.
            if (radio.playlist.isSame(servicePlaylist)) {
               // Adopt the service playlist
               radio.playlist = servicePlaylist;
               radio.audioService.refresh();
               final PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
               if (adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            // Tell service this is the current playlist
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.refresh();
         }
         // Settings and view are restored only on the first load, and only when a local playlist
         // exists.
         if (radio.firstLoad) {
            Radio76212.syncServicePlaylist(radio, radio.playlist);
            radio.refreshList(radio.getListView());
         }
      }
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only the flag is cleared; audioService keeps its last reference.
      radio.connected = false;
   }
}
