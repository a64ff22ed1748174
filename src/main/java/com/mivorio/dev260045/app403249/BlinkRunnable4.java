package com.mivorio.dev260045.app403249;

import android.view.View;

/**
 * Each run flips the current-time view between visible and invisible, so repeated runs make it
 * blink; a null view leaves optionEnabled unchanged.
 */
final class BlinkRunnable4 implements Runnable {
    final Radio76226 radio;

    BlinkRunnable4(Radio76226 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.currentTimeView != null) {
            if (radio.optionEnabled) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.optionEnabled = !radio.optionEnabled;
        }
    }
}
