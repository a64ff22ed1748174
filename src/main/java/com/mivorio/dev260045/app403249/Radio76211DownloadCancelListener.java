package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

/**
 * OnCancelListener for the track info progress dialog
 */
final class Radio76211DownloadCancelListener implements DialogInterface.OnCancelListener {
   final Radio76211 radio;

   Radio76211DownloadCancelListener(Radio76211 radio) {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      // With no info task this does nothing. Otherwise cancel(true) may interrupt a running task;
      // fields and loading state are cleared before dialog 3 is removed.
      if (radio.infoLoader != null) {
         // Cancel info task
         radio.infoLoader.cancel(true);
         radio.pendingItem = null;
         radio.infoLoader = null;
         // Finally, hide the dialog
         radio.removeDialog(3);
      }
   }
}
