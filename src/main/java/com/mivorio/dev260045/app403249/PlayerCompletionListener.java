package com.mivorio.dev260045.app403249;

import android.media.MediaPlayer;

final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    final PlayerController controller;
    PlayerCompletionListener(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // PLAYBACK_COMPLETED is set before forwarding, so the outer listener already sees the new
        // state. An error that no listener handled also ends here, and its ERROR state stays.
        if (controller.state != PlayerState.ERROR) {
            controller.setState(PlayerState.PLAYBACK_COMPLETED);
        }

        if (controller.completionListener != null) {
            controller.completionListener.onCompletion(mp);
        }
    }
}
