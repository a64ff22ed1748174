/*
 * Scrolls the track info view back to the saved vertical offset, always at the left edge.
 */
package com.mivorio.dev260045.app403249;

import android.widget.ScrollView;

/**
 * Runnable for setting scroll position of track info scrollview.
 */
final class Radio76211ScrollRunnable implements Runnable {
   final Radio76211 radio;
   final ScrollView scroller;

   Radio76211ScrollRunnable(Radio76211 radio, ScrollView scroller) {
      this.radio = radio;
      this.scroller = scroller;
   }

   @Override
   public final void run() {
      // trackInfoScrollY is read when the runnable runs, not when it is built, so a later update
      // is picked up.
      scroller.scrollTo(0, radio.trackInfoScrollY);
   }
}
