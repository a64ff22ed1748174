/*
 * Copies the bound service's playback position into Radio76209's seek bar and time text, and keeps
 * reposting itself through the time view's message queue while audio plays. The loop ends when the
 * service is unbound, isPlayingPlaylist is false or playback stops.
 */
package com.mivorio.dev260045.app403249;

/**
 * Shows the service's position, then runs again a second later while it plays.
 */
final class PositionUpdateRunnable implements Runnable {
    final Radio76209 owner;

    PositionUpdateRunnable(Radio76209 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.audioService != null && owner.isPlayingPlaylist()) {
            int position = owner.audioService.getPosition();
            if (owner.seekBar != null) {
                // A position of -1 is clamped to 0, so the bar never gets a negative value.
                owner.seekBar.setProgress(Math.max(position, 0));
            }
            owner.setTimeText(position != -1 ? TimeFormat.format(position) : "0:00");
            if (owner.audioService.isPlaying() && owner.timeCurrentView != null) {
                // Dropping queued copies before posting keeps a single one-second chain, even when
                // the runnable is started again from elsewhere.
                owner.timeCurrentView.removeCallbacks(this);
                owner.timeCurrentView.postDelayed(this, 1000L);
            }
        }
    }
}
