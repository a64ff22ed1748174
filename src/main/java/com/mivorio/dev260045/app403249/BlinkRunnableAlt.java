/*
 * Toggles the current-time view on each run. nowPlayingVisible is the visibility applied next and
 * is flipped afterwards, so successive runs alternate between shown and hidden.
 */
package com.mivorio.dev260045.app403249;

import android.view.View;

final class BlinkRunnableAlt implements Runnable {
    final Radio76217 radio;

    BlinkRunnableAlt(Radio76217 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // A null view skips the toggle and leaves the flag unchanged.
        if (radio.timeCurrentView != null) {
            if (radio.nowPlayingVisible) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.nowPlayingVisible = !radio.nowPlayingVisible;
        }
    }
}
