package com.mivorio.dev260045.app403249;

import android.view.View;
import android.view.animation.Animation;

/**
 * Starts an animation on a view when run, e.g. posted with a delay.
 */
final class StartAnimationRunnable implements Runnable {
    final View view;
    final Animation animation;

    StartAnimationRunnable(View view, Animation animation) {
        this.view = view;
        this.animation = animation;
    }

    @Override
    public final void run() {
        view.startAnimation(animation);
    }
}
