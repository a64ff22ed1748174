/*
 * Refreshes the shown playback position. When a seek bar exists it gets the service's position,
 * and the time text is updated either way, reading "0:00" when the service reports -1. While the
 * service is playing, mPositionUpdater is posted again after 1000 ms through the seek bar or,
 * without one, the time view, so updates stop once playback stops. Nothing happens without a
 * service.
 */
package com.mivorio.dev260045.app403249;

final class ProgressUpdateRunnable4 implements Runnable {
   final Radio76229 activity;

   ProgressUpdateRunnable4(Radio76229 radio) {
      activity = radio;
   }

   @Override
   public final void run() {
      if (activity.mAudioService != null) {
         if (activity.mSeekBar != null) {
            int i = activity.mAudioService.getPosition();
            if (i != -1) {
               activity.mSeekBar.setProgress(i);
               activity.setTimeText(TimeFormat.format(i));
            } else {
               activity.mSeekBar.setProgress(i);
               activity.setTimeText("0:00");
            }
            if (activity.mAudioService.isPlaying())
               activity.mSeekBar.postDelayed(activity.mPositionUpdater, 1000L);
         } else {
            int j = activity.mAudioService.getPosition();
            if (j != -1)
               activity.setTimeText(TimeFormat.format(j));
            else
               activity.setTimeText("0:00");
            if (activity.mAudioService.isPlaying())
               activity.mTimeCurrentView.postDelayed(activity.mPositionUpdater, 1000L);
         }
      }
   }
}
