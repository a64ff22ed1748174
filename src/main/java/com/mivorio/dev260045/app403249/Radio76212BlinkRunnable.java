/*
 * Each run flips timeView between visible and invisible, giving a blink when posted repeatedly.
 * The toggle is stored in radio.pendingDialog. If timeView is null, the flag is not flipped.
 */
package com.mivorio.dev260045.app403249;

import android.view.View;

/**
 * Runnable for blinking time text
 */
final class Radio76212BlinkRunnable implements Runnable {
   final Radio76212 radio;

   Radio76212BlinkRunnable(Radio76212 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      if (radio.timeView != null) {
         if (radio.pendingDialog) {
            radio.timeView.setVisibility(View.VISIBLE);
         } else {
            radio.timeView.setVisibility(View.INVISIBLE);
         }
         radio.pendingDialog = !radio.pendingDialog;
      }
   }
}
