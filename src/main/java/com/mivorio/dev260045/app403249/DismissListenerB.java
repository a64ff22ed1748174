/*
 * Click handler for a dialog. Whichever button is pressed, it clears the activity's
 * mShowingTrackInfo flag.
 */
package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

final class DismissListenerB implements DialogInterface.OnClickListener {
   final Radio76229 activity;

   DismissListenerB(Radio76229 radio) {
      activity = radio;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      activity.mShowingTrackInfo = false;
   }
}
