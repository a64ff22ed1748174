/*
 * Click handler for a dialog. Whichever button is pressed, it clears the activity's
 * showingTrackInfo flag.
 */
package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
   final Radio76228 activity;

   DismissListener(Radio76228 radio) {
      activity = radio;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      activity.showingTrackInfo = false;
   }
}
