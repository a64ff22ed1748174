/*
 * Mirrors the service's position into Radio76221's seek bar and time text, and reposts itself
 * through the time view's queue once a second while the service plays. It stops when the service
 * is unbound, isPlayingPlaylist is false or playback stops.
 */
package com.mivorio.dev260045.app403249;

/**
 * Shows the service's position, then runs again a second later while it plays.
 */
final class Radio76221PositionUpdateRunnable implements Runnable {
    final Radio76221 radio;

    Radio76221PositionUpdateRunnable(Radio76221 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null && radio.isPlayingPlaylist()) {
            int position = radio.audioService.getPosition();
            if (radio.seekBar != null) {
                // -1 is clamped to 0 for the bar; the text below shows 0:00 instead.
                radio.seekBar.setProgress(Math.max(position, 0));
            }
            radio.setTimeText(position != -1 ? TimeFormat.format(position) : "0:00");
            if (radio.audioService.isPlaying() && radio.timeCurrent != null) {
                // Removing queued copies first keeps repeated starts from stacking extra loops.
                radio.timeCurrent.removeCallbacks(this);
                radio.timeCurrent.postDelayed(this, 1000L);
            }
        }
    }
}
