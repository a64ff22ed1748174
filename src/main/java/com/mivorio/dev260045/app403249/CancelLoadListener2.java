/*
 * When its dialog is cancelled, clears the activity's showingTrackInfo flag so the track-info view
 * is no longer recorded as showing.
 */
package com.mivorio.dev260045.app403249;

import android.content.DialogInterface;

final class CancelLoadListener2 implements DialogInterface.OnCancelListener {
   final Radio76228 activity;

   CancelLoadListener2(Radio76228 radio) {
      activity = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      activity.showingTrackInfo = false;
   }
}
