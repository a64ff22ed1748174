/*
 * Marks the track info dialog as no longer showing when any of its buttons is clicked, whichever
 * button it was.
 */
package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

/**
 * OnClickListener for alert dialog for track info
 */
final class Radio76211ClickListener implements DialogInterface.OnClickListener {
   final Radio76211 radio;

   Radio76211ClickListener(Radio76211 radio) {
      this.radio = radio;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      radio.showingTrackInfo = false;
   }
}
