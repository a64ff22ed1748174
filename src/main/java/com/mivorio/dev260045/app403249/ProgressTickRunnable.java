package com.mivorio.dev260045.app403249;

import android.view.View;

/**
 * Blinks the time while paused: each run flips the time view between visible and invisible.
 */
final class ProgressTickRunnable implements Runnable {
    final Radio76221 radio;

    ProgressTickRunnable(Radio76221 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.timeCurrent != null) {
            radio.timeCurrent.setVisibility(
                    radio.timeCurrent.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
