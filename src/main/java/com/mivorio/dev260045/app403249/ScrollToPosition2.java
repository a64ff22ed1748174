/*
 * Runnable that scrolls the given ScrollView to Radio76222.trackInfoScrollY, read when run rather
 * than when built, with a horizontal offset of 0.
 */
package com.mivorio.dev260045.app403249;

import android.widget.ScrollView;

final class ScrollToPosition2 implements Runnable {
    final Radio76222 radio;
    final ScrollView view;

    ScrollToPosition2(Radio76222 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
