package com.mivorio.dev260045.app403249;

import android.widget.Toast;

/**
 * Runnable showing an error toast when track info can't be loaded
 */
final class Radio76211ToastRunnable implements Runnable {
   final Radio76211 radio;

   Radio76211ToastRunnable(Radio76211 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      // Progress dialog 3 is removed first, then a long toast shows the error text.
      radio.removeDialog(3);
      Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
