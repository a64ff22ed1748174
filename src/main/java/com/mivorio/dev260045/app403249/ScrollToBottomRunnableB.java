/*
 * Scrolls the given view vertically to the activity's saved mTrackInfoScrollY with x fixed at 0; a
 * saved value of 0 shows the top.
 */
package com.mivorio.dev260045.app403249;

import android.widget.ScrollView;

final class ScrollToBottomRunnableB implements Runnable {
   final Radio76229 activity;
   final ScrollView scrollView;

   ScrollToBottomRunnableB(Radio76229 radio, ScrollView scroll) {
      activity = radio;
      scrollView = scroll;
   }

   @Override
   public final void run() {
      scrollView.scrollTo(0, activity.mTrackInfoScrollY);
   }
}
