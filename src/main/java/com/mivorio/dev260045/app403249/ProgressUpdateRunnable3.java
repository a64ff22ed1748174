/*
 * Updates the seek bar and elapsed-time text from the audio service's position and, while playback
 * continues, reschedules itself one second later through radio.progressRunnable. With no audio
 * service nothing happens and the chain stops.
 */
package com.mivorio.dev260045.app403249;

final class ProgressUpdateRunnable3 implements Runnable {
    final Radio76226 radio;

    ProgressUpdateRunnable3(Radio76226 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        // A position of -1 shows "0:00" as the elapsed time; on the seek bar path the -1 is passed
        // to setProgress unchanged.
        int progress = -1;
        if (radio.audioService != null) {
            String progressText;
            if (radio.seekBar != null) {
                progress = radio.audioService.getPosition();
                if (progress != -1) {
                    radio.seekBar.setProgress(progress);
                    progressText = Radio76226.formatTime(progress);
                    Radio76226.setTimeTextFor(radio, progressText);
                } else {
                    radio.seekBar.setProgress(progress);
                    Radio76226.setTimeTextFor(radio, "0:00");
                }
                // The repost is posted on the seek bar when one exists, otherwise on the
                // current-time view; once playback stops no new post is made.
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000);
                    return;
                }
                return;
            }
            progress = radio.audioService.getPosition();
            if (progress != -1) {
                progressText = Radio76226.formatTime(progress);
                Radio76226.setTimeTextFor(radio, progressText);
            } else {
                Radio76226.setTimeTextFor(radio, "0:00");
            }
            if (radio.audioService.isPlaying()) {
                radio.currentTimeView.postDelayed(radio.progressRunnable, 1000);
            }
        }
    }
}
