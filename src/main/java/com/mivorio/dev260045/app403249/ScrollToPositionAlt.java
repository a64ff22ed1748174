/*
 * Restores the ScrollView's vertical offset from trackInfoScrollY at x 0, reading the activity
 * field at run time.
 */
package com.mivorio.dev260045.app403249;

import android.widget.ScrollView;

final class ScrollToPositionAlt implements Runnable {
    final Radio76216 radio;
    final ScrollView scrollView;

    ScrollToPositionAlt(Radio76216 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
