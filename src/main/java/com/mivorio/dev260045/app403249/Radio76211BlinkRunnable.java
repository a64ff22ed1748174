package com.mivorio.dev260045.app403249;

import android.view.View;

/**
 * Runnable for blinking time text
 */
final class Radio76211BlinkRunnable implements Runnable {
   final Radio76211 radio;

   Radio76211BlinkRunnable(Radio76211 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      // Each run flips visibility: visible when debugMode was true, invisible otherwise. With no
      // view, nothing happens.
      if (radio.timeCurrentView != null) {
         if (radio.debugMode) {
            radio.timeCurrentView.setVisibility(View.VISIBLE);
         } else {
            radio.timeCurrentView.setVisibility(View.INVISIBLE);
         }
         radio.debugMode = !radio.debugMode;
      }
   }
}
