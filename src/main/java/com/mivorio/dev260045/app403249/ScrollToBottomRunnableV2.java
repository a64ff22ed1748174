/*
 * On each run, puts the scroll view at x 0 and the y offset held in radio.trackInfoScrollY at that
 * moment.
 */
package com.mivorio.dev260045.app403249;

import android.widget.ScrollView;

final class ScrollToBottomRunnableV2 implements Runnable {
    final Radio76226 radio;
    final ScrollView scrollView;

    ScrollToBottomRunnableV2(Radio76226 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
