/*
 * Moves the controller to PREPARED when async preparation finishes, then forwards to the outer
 * preparedListener, which therefore already sees PREPARED.
 */
package com.mivorio.dev260045.app403249;

import android.media.MediaPlayer;

final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    final PlayerController controller;

    PlayerPreparedListener(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        controller.setState(PlayerState.PREPARED);

        if (controller.preparedListener != null) {
            controller.preparedListener.onPrepared(mp);
        }
    }
}
