/*
 * Connects Radio76228 to the audio service. On connection it stores the service from the binder,
 * marks it bound, syncs the screen's playlist and refreshes the list when there is one, then
 * updates the now-playing display. On disconnection it clears both fields, so other code must
 * check serviceBound or a null audioService first.
 */
package com.mivorio.dev260045.app403249;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio76228AudioConnection implements ServiceConnection {
   final Radio76228 activity;

   Radio76228AudioConnection(Radio76228 radio) {
      activity = radio;
   }

   /**
    * The service keeps its place when it already plays this station; an idle service gets the
    * screen's playlist.
    */
   @Override
   public final void onServiceConnected(ComponentName name, IBinder service) {
      activity.audioService = (AudioService) ((ServiceBinder) service).getService();
      activity.serviceBound = true;
      if (activity.playlist != null) {
         activity.syncPlaylist(activity.playlist);
         activity.refreshList(activity.getListView());
      }
      activity.updateNowPlaying();
      // The progress timer is started only when the service is paused on this screen's own
      // playlist; the playing and stopped states do not start it here.
      if (activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
         activity.startProgressTimer();
      }
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      activity.serviceBound = false;
      activity.audioService = null;
   }
}
