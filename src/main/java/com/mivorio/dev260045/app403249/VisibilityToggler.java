/*
 * Each run switches currentTimeView between visible and invisible and inverts
 * Radio76222.finishing, which holds the state to apply next: true shows the view. A null view
 * leaves both unchanged.
 */
package com.mivorio.dev260045.app403249;

import android.view.View;

final class VisibilityToggler implements Runnable {
    final Radio76222 radio;

    VisibilityToggler(Radio76222 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.currentTimeView != null) {
            if (this.radio.finishing) {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.radio.finishing = this.radio.finishing ? false : true;
        }
    }
}
