/*
 * Marks the track info dialog as no longer showing when it is cancelled rather than closed with a
 * button.
 */
package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

/**
 * OnCancelListener for alert dialog for track info
 */
final class Radio76211CancelListener implements DialogInterface.OnCancelListener {
   final Radio76211 radio;

   Radio76211CancelListener(Radio76211 radio) {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      radio.showingTrackInfo = false;
   }
}
