package com.mivorio.dev260045.app403249;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides its view, taking up no space, once the animation that moved it away ends.
 */
final class HideViewAnimationListener implements Animation.AnimationListener {
    final View view;

    HideViewAnimationListener(View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
