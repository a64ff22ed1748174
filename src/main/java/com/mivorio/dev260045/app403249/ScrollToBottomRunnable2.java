/*
 * Scrolls the given view vertically to the activity's saved trackInfoScrollY with x fixed at 0; a
 * saved value of 0 shows the top.
 */
package com.mivorio.dev260045.app403249;

import android.widget.ScrollView;

final class ScrollToBottomRunnable2 implements Runnable {
   final Radio76228 activity;
   final ScrollView scrollView;

   ScrollToBottomRunnable2(Radio76228 radio, ScrollView scroll) {
      activity = radio;
      scrollView = scroll;
   }

   @Override
   public final void run() {
      scrollView.scrollTo(0, activity.trackInfoScrollY);
   }
}
