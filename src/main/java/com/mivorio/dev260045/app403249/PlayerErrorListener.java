/*
 * Marks the controller ERROR first, then reports the error as handled only if the outer
 * errorListener exists and returns true.
 */
package com.mivorio.dev260045.app403249;

import android.media.MediaPlayer;

final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    final PlayerController controller;

    PlayerErrorListener(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        controller.setState(PlayerState.ERROR);
        return (controller.errorListener != null) && controller.errorListener.onError(mp, what, extra);
    }
}
