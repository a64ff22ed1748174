package com.mivorio.dev260045.app403249;

import android.view.View;

/**
 * Blinks Radio76227's time while paused: each run flips the time view between visible and
 * invisible.
 */
final class TickRunnable implements Runnable {
    final Radio76227 owner;

    TickRunnable(Radio76227 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.timeText != null) {
            owner.timeText.setVisibility(
                    owner.timeText.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
