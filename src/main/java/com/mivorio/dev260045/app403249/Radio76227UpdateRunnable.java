/*
 * Drives Radio76227's seek bar and time text from the service's position. It reposts itself
 * through timeText's queue every second until the service unbinds, isPlayingPlaylist is false or
 * the service stops playing.
 */
package com.mivorio.dev260045.app403249;

/**
 * Shows the service's position on Radio76227, then runs again a second later while it plays.
 */
final class Radio76227UpdateRunnable implements Runnable {
    final Radio76227 owner;

    Radio76227UpdateRunnable(Radio76227 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.audioService != null && owner.isPlayingPlaylist()) {
            int position = owner.audioService.getPosition();
            if (owner.seekBar != null) {
                // -1 is clamped to 0, so the bar never goes negative.
                owner.seekBar.setProgress(Math.max(position, 0));
            }
            owner.setTimeText(position != -1 ? TimeFormat.format(position) : "0:00");
            if (owner.audioService.isPlaying() && owner.timeText != null) {
                // Removing queued copies before posting keeps a single one-second loop.
                owner.timeText.removeCallbacks(this);
                owner.timeText.postDelayed(this, 1000L);
            }
        }
    }
}
