/*
 * Updates the playback time display on each run. While the service is playing, it posts
 * positionUpdater again after 1000 ms, which gives a per-second refresh that ends once playback
 * stops or the service is null.
 */
package com.mivorio.dev260045.app403249;

final class ProgressUpdaterAlt implements Runnable {
    final Radio76217 radio;

    ProgressUpdaterAlt(Radio76217 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int audioPos = radio.audioService.getPlaybackPosition();
                String timeText;
                // The value -1 is written to the seek bar unchanged while the text shows "0:00".
                // Other positions are formatted by formatTime.
                if (audioPos != -1) {
                    radio.seekBar.setProgress(audioPos);
                    timeText = Radio76217.formatTime(audioPos);
                    Radio76217.setTimeText(radio, timeText);
                } else {
                    radio.seekBar.setProgress(audioPos);
                    timeText = "0:00";
                    Radio76217.setTimeText(radio, timeText);
                }

                if (radio.audioService.isPlaying()) {
                    // When the service is not playing, nothing is posted and the cycle ends.
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                }
            } else {
                // Without a seek bar, the playlist state is refreshed first and only the time text
                // is updated.
                Radio76217.refreshPlaylistState();
                int audioPos = radio.audioService.getPlaybackPosition();
                String timeText;
                if (audioPos != -1) {
                    timeText = Radio76217.formatTime(audioPos);
                    Radio76217.setTimeText(radio, timeText);
                } else {
                    timeText = "0:00";
                    Radio76217.setTimeText(radio, timeText);
                }

                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
                }
            }

        }
    }
}
