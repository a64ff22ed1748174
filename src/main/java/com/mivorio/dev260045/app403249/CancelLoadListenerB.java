/*
 * When its dialog is cancelled, clears the activity's mShowingTrackInfo flag so the track-info
 * view is no longer recorded as showing.
 */
package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

final class CancelLoadListenerB implements DialogInterface.OnCancelListener {
   final Radio76229 activity;

   CancelLoadListenerB(Radio76229 radio) {
      activity = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      activity.mShowingTrackInfo = false;
   }
}
