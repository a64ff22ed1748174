/*
 * Keeps Radio76228's seek bar and current-time text in step with the audio service, reposting
 * itself through the time view's handler every second. It stops once the service unbinds,
 * isPlayingPlaylist turns false or the service stops playing.
 */
package com.mivorio.dev260045.app403249;

/**
 * Shows the service's position, then runs again a second later while it plays.
 */
final class ProgressRunnable implements Runnable {
   final Radio76228 activity;

   ProgressRunnable(Radio76228 radio) {
      activity = radio;
   }

   @Override
   public final void run() {
      if (activity.audioService != null && activity.isPlayingPlaylist()) {
         int position = activity.audioService.getPosition();
         if (activity.seekBar != null) {
            activity.seekBar.setProgress(Math.max(position, 0));
         }
         // -1 means the service has no position yet, shown as 0:00.
         activity.setTimeText(position != -1 ? TimeFormat.format(position) : "0:00");
         if (activity.audioService.isPlaying() && activity.timeCurrentView != null) {
            // Removing pending runs first leaves only one loop alive.
            activity.timeCurrentView.removeCallbacks(this);
            activity.timeCurrentView.postDelayed(this, 1000L);
         }
      }
   }
}
