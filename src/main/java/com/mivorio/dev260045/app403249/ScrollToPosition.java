/*
 * Scrolls the given ScrollView to the activity's trackInfoScrollY with horizontal offset 0. The
 * field is read when run, not when created.
 */
package com.mivorio.dev260045.app403249;

import android.widget.ScrollView;

final class ScrollToPosition implements Runnable {
    final Radio76212 radio;
    final ScrollView scrollView;

    ScrollToPosition(Radio76212 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
