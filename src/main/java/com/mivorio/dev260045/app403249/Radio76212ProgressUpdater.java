/*
 * Refreshes the time text, and the seek bar if there is one, from the audio service's position. It
 * re-posts radio.timeUpdater every 1000 ms for as long as the service reports playing. Once
 * playback stops, or if no service is bound, nothing is posted and the updates end.
 */
package com.mivorio.dev260045.app403249;

/**
 * Progress/time update runnable
 */
final class Radio76212ProgressUpdater implements Runnable {
   final Radio76212 radio;

   Radio76212ProgressUpdater(Radio76212 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      if (radio.audioService != null) {
         if (radio.seekBar != null) {
            final int curMillis = radio.audioService.getPosition();
            // A position of -1 is shown as "0:00", and the seek bar still gets the raw -1.
            if (curMillis != -1) {
               radio.seekBar.setProgress(curMillis);
               radio.setTimeText(TimeFormat.format(curMillis));
            } else {
               radio.seekBar.setProgress(curMillis);
               radio.setTimeText("0:00");
            }
            // Update every second if playing
            if (radio.audioService.isPlaying()) {
               radio.seekBar.postDelayed(radio.timeUpdater, 1000);
            }
         } else {
            // No seek bar
            final int curMillis = radio.audioService.getPosition();
            if (curMillis != -1) {
               radio.setTimeText(TimeFormat.format(curMillis));
            } else {
               radio.setTimeText("0:00");
            }
            // Update every second if playing
            if (radio.audioService.isPlaying()) {
               // Without a seek bar the repost goes through timeView, so that view must exist on
               // this path.
               radio.timeView.postDelayed(radio.timeUpdater, 1000);
            }
         }
      }
   }
}
