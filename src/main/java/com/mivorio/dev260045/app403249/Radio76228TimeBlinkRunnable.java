package com.mivorio.dev260045.app403249;

import android.view.View;

/**
 * Blinks the time while paused: each run flips the time view between visible and invisible.
 */
final class Radio76228TimeBlinkRunnable implements Runnable {
   final Radio76228 activity;

   Radio76228TimeBlinkRunnable(Radio76228 radio) {
      activity = radio;
   }

   @Override
   public final void run() {
      if (activity.timeCurrentView != null) {
         activity.timeCurrentView.setVisibility(
               activity.timeCurrentView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
      }
   }
}
