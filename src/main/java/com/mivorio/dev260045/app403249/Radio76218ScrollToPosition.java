package com.mivorio.dev260045.app403249;

import android.widget.ScrollView;

/**
 * Scrolls the view to x 0 and the activity's trackInfoScrollY. That offset is read when run, not
 * when this is built.
 */
final class Radio76218ScrollToPosition implements Runnable {
    final ScrollView scrollView;
    final Radio76218 radio;

    Radio76218ScrollToPosition(Radio76218 radio76218, ScrollView scrollView) {
        this.radio = radio76218;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
