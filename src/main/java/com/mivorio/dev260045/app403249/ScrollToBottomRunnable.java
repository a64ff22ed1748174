/*
 * Scrolls the given scroll view to the left edge at the vertical offset saved in
 * radio.trackInfoScrollY, read when the runnable runs.
 */
package com.mivorio.dev260045.app403249;

import android.widget.ScrollView;

final class ScrollToBottomRunnable implements Runnable {
    final Radio76225 radio;
    final ScrollView scrollView;

    ScrollToBottomRunnable(Radio76225 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        this.scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
