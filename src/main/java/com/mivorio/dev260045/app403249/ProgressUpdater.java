/*
 * Updates the playback time display once per run. While the service is playing, it posts
 * updateSeekTask again after 1000 ms, so the ticking stops on its own once playback stops or the
 * service is gone.
 */
package com.mivorio.dev260045.app403249;

final class ProgressUpdater implements Runnable {
    final Radio76216 radio;

    ProgressUpdater(Radio76216 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int audioPos = radio.audioService.getPosition();
                String timeText;
                // A position of -1 shows "0:00" as text, but -1 is still written to the seek bar
                // as progress. Any other value, for example 65000, is formatted by TimeFormat.
                if (audioPos != -1) {
                    radio.seekBar.setProgress(audioPos);
                    timeText = TimeFormat.format(audioPos);
                    radio.setTimeText(timeText);
                } else {
                    radio.seekBar.setProgress(audioPos);
                    timeText = "0:00";
                    radio.setTimeText(timeText);
                }

                if (radio.audioService.isPlaying()) {
                    // The repost goes through whichever view is in use, the seek bar or the time
                    // view. When the service is not playing, nothing is posted.
                    radio.seekBar.postDelayed(radio.updateSeekTask, 1000L);
                }
            } else {
                // Without a seek bar only the text is updated.
                int audioPos = radio.audioService.getPosition();
                String timeText;
                if (audioPos != -1) {
                    timeText = TimeFormat.format(audioPos);
                    radio.setTimeText(timeText);
                } else {
                    timeText = "0:00";
                    radio.setTimeText(timeText);
                }

                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.updateSeekTask, 1000L);
                }
            }

        }
    }
}
