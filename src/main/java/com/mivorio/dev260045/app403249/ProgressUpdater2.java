/*
 * Self-rescheduling Runnable that shows the audio service's playback position on Radio76222's seek
 * bar and time text. It posts updateProgressRunnable again one second later while playback
 * continues.
 */
package com.mivorio.dev260045.app403249;

final class ProgressUpdater2 implements Runnable {
    final Radio76222 radio;

    ProgressUpdater2(Radio76222 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int pos = this.radio.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the text reads 0:00 instead of
                // a formatted time.
                if (pos != -1) {
                    this.radio.seekBar.setProgress(pos);
                    this.radio.setTimeText(TimeFormat.format(pos));
                } else {
                    this.radio.seekBar.setProgress(pos);
                    this.radio.setTimeText("0:00");
                }
                // Once playback stops, nothing reposts, so the loop ends until the runnable is
                // posted again.
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.updateProgressRunnable, 1000);
                }
            } else {
                int pos2 = this.radio.audioService.getPosition();
                if (pos2 != -1) {
                    this.radio.setTimeText(TimeFormat.format(pos2));
                } else {
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.currentTimeView.postDelayed(this.radio.updateProgressRunnable, 1000);
                }
            }
        }
    }
}
