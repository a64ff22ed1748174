package com.mivorio.dev260045.app403249;

import android.view.View;

/**
 * Blinks the time while paused: each run flips the time view between visible and invisible.
 */
final class TimeBlinkRunnable implements Runnable {
    final Radio76209 owner;

    TimeBlinkRunnable(Radio76209 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.timeCurrentView != null) {
            owner.timeCurrentView.setVisibility(
                    owner.timeCurrentView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
