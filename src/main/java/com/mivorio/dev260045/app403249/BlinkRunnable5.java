/*
 * Makes the current-time view blink. Each run shows the view (visibility 0) when mAutoPlay is true
 * and hides it (4) when it is false, then flips the flag so the next run does the opposite.
 */
package com.mivorio.dev260045.app403249;

final class BlinkRunnable5 implements Runnable {
   final Radio76229 activity;

   BlinkRunnable5(Radio76229 radio) {
      activity = radio;
   }

   @Override
   public final void run() {
      if (activity.mTimeCurrentView != null) {
         if (activity.mAutoPlay)
            activity.mTimeCurrentView.setVisibility(0);
         else
            activity.mTimeCurrentView.setVisibility(4);
         boolean flag;
         if (!activity.mAutoPlay)
            flag = true;
         else
            flag = false;
         activity.mAutoPlay = flag;
      }
   }
}
