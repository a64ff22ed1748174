package com.mivorio.dev260045.app403249;

import android.widget.ScrollView;

/**
 * Scrolls the view to x 0 and the activity's trackInfoScrollY. That offset is read when run, not
 * when this is built.
 */
final class Radio76217ScrollToPosition implements Runnable {
    final ScrollView scrollView;
    final Radio76217 radio;

    Radio76217ScrollToPosition(Radio76217 radio76217, ScrollView scrollView) {
        this.radio = radio76217;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
