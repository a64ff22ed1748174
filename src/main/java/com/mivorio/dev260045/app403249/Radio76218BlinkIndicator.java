package com.mivorio.dev260045.app403249;

/**
 * Each run flips the current-time view between visible (0) and invisible (4); invisible keeps its
 * layout space.
 */
final class Radio76218BlinkIndicator implements Runnable {
    final Radio76218 radio;

    Radio76218BlinkIndicator(Radio76218 radio76218) {
        this.radio = radio76218;
    }

    @Override
    public final void run() {
        // With no view, timeHidden is not flipped either.
        if (this.radio.timeCurrentView != null) {
            if (this.radio.timeHidden) {
                this.radio.timeCurrentView.setVisibility(0);
            } else {
                this.radio.timeCurrentView.setVisibility(4);
            }
            this.radio.timeHidden = !this.radio.timeHidden;
        }
    }
}
