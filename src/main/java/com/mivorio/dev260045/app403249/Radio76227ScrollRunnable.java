/*
 * Posted with the track info ScrollView, it moves that view to Radio76227's trackInfoScrollY. The
 * track info callbacks set that offset to 0 for each new dialog.
 */
package com.mivorio.dev260045.app403249;

import android.widget.ScrollView;

/**
 * Restores Radio76227's track-info scroll position.
 */
final class Radio76227ScrollRunnable implements Runnable {
    final Radio76227 owner;
    final ScrollView scrollView;

    Radio76227ScrollRunnable(Radio76227 owner, ScrollView scrollView) {
        this.owner = owner;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // x stays 0; only the vertical offset is kept.
        scrollView.scrollTo(0, owner.trackInfoScrollY);
    }
}
