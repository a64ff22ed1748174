package com.mivorio.dev260045.app403249;

import android.widget.Toast;

/**
 * Closes the progress dialog when there was no item to show.
 */
final class Radio76228NoTrackInfoRunnable implements Runnable {
   final Radio76228 activity;

   Radio76228NoTrackInfoRunnable(Radio76228 radio) {
      activity = radio;
   }

   @Override
   public final void run() {
      activity.removeDialog(3);
      Toast.makeText(activity, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
   }
}
