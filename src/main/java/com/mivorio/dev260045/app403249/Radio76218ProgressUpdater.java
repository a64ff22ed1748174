package com.mivorio.dev260045.app403249;

/**
 * Updates playback position and time text, then reposts itself every 1000 ms while the service is
 * playing. Once playback stops, the chain ends until it is posted again.
 */
final class Radio76218ProgressUpdater implements Runnable {
    final Radio76218 radio;

    Radio76218ProgressUpdater(Radio76218 radio76218) {
        this.radio = radio76218;
    }

    @Override
    public final void run() {
        // With no audio service, nothing is updated and nothing is rescheduled.
        if (this.radio.audioService != null) {
            int position;
            if (this.radio.seekBar != null) {
                position = this.radio.audioService.getPosition();
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    Radio76218.setTime(this.radio, Radio76218.formatPosition(position));
                } else {
                    // A position of -1 is still passed to the seek bar, while the time shows 0:00.
                    this.radio.seekBar.setProgress(position);
                    Radio76218.setTime(this.radio, "0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    // Reposting through the seek bar keeps the loop tied to that view's handler.
                    this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000);
                    return;
                }
                return;
            }
            // Without a seek bar only the time text is updated.
            position = this.radio.audioService.getPosition();
            if (position != -1) {
                Radio76218.setTime(this.radio, Radio76218.formatPosition(position));
            } else {
                Radio76218.setTime(this.radio, "0:00");
            }
            if (this.radio.audioService.isPlaying()) {
                this.radio.timeCurrentView.postDelayed(this.radio.progressUpdater, 1000);
            }
        }
    }
}
