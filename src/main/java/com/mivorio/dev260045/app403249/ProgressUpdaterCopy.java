/*
 * Runnable for Radio76225 that copies the audio service's position into the seek bar and
 * current-time text. It reposts progressUpdater every 1000 ms while the service is playing. A null
 * service stops the loop.
 */
package com.mivorio.dev260045.app403249;

final class ProgressUpdaterCopy implements Runnable {
    final Radio76225 radio;

    ProgressUpdaterCopy(Radio76225 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                // For -1, the seek bar still receives -1, while the text falls back to 0:00.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setCurrentTime(TimeFormat.format(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setCurrentTime("0:00");
                }
                // No repost happens once playback stops; the loop stays idle until the runnable is
                // posted again.
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000);
                }
            } else {
                int position2 = this.radio.audioService.getPosition();
                if (position2 != -1) {
                    this.radio.setCurrentTime(TimeFormat.format(position2));
                } else {
                    this.radio.setCurrentTime("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.currentTimeView.postDelayed(this.radio.progressUpdater, 1000);
                }
            }
        }
    }
}
