package com.mivorio.dev260045.app403249;

import android.widget.ScrollView;

/**
 * Scrolls the track info dialog back to its saved vertical offset.
 */
final class Radio76221ScrollToPositionRunnable implements Runnable {
    final Radio76221 radio;
    final ScrollView scrollView;

    Radio76221ScrollToPositionRunnable(Radio76221 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
