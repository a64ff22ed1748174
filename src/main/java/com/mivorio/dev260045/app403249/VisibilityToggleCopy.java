package com.mivorio.dev260045.app403249;

import android.view.View;

/**
 * Each run shows or hides currentTimeView and inverts stopping, so repeated runs alternate.
 * Nothing happens while the view is null.
 */
final class VisibilityToggleCopy implements Runnable {
    final Radio76225 radio;

    VisibilityToggleCopy(Radio76225 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.currentTimeView != null) {
            if (this.radio.stopping) {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.radio.stopping = !this.radio.stopping;
        }
    }
}
