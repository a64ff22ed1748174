/*
 * Closes dialog 3 and shows the unable_to_get_track_info string as a long toast (duration 1).
 */
package com.mivorio.dev260045.app403249;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
   final Radio76228 activity;

   TrackInfoErrorRunnable(Radio76228 radio) {
      activity = radio;
   }

   @Override
   public final void run() {
      activity.removeDialog(3);
      Toast toast = Toast.makeText(activity, R.string.unable_to_get_track_info, 1);
      toast.show();
   }
}
