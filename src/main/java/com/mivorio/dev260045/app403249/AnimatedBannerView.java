/*
 * Base for banners that are inflated, bound and added to a container, then optionally slid out of
 * view after a delay. Subclasses supply a layout id, a shouldShow gate and an onBind step that can
 * reject the inflated view, and show() runs them in that order. When BannerSettings has auto-hide
 * on, a Handler starts a 500 ms slide 20 s later that moves the view by its own height, up or down
 * by AdConfig position.
 */
package com.mivorio.dev260045.app403249;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public abstract class AnimatedBannerView {
    BannerContainer view;
    boolean visible = false;
    private boolean animating = false;

    /**
     * Inflated with a null parent, so the root element's layout_ attributes are not applied and
     * addView gives it default params.
     */
    protected abstract int getLayoutId();

    /**
     * Checked before inflating. If it is false, show() returns false and no view is created.
     */
    protected abstract boolean shouldShow();

    /**
     * Returning false discards the inflated view and makes show() return false.
     */
    protected abstract boolean onBind(Activity activity, View view);

    protected void onAttach(Activity activity) {
    }

    protected void onDetach(Activity activity) {
    }

    protected void onResume(Activity activity) {
    }

    /**
     * Shows the first of the app's banner providers that agrees at the bottom of container, and
     * returns whether one did. Both providers are disabled, so none does.
     */
    public static boolean showBanners(Activity activity, ViewGroup container) {
        AnimatedBannerView[] providers = new AnimatedBannerView[]{new DisabledAdProviderA(), new DisabledAdProviderB()};
        for (int i = 0; i < providers.length; i++) {
            // Providers are tried in array order with the DOWN position. The loop stops at the
            // first true, so at most one banner is added.
            if (providers[i].show(activity, container, AdConfig.DOWN)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when a view was added to root. Null arguments, a false shouldShow, a null
     * inflate result or a false onBind each return false and leave root unchanged.
     */
    public boolean show(Activity activity, ViewGroup root, AdConfig adPosition) {
        if (activity == null || root == null) {
            return false;
        }
        LayoutInflater inflater = activity.getLayoutInflater();
        int layout = getLayoutId();
        View instance = null;
        if (shouldShow() && inflater != null) {
            View bannerView = inflater.inflate(layout, null);
            instance = bannerView;
            if (bannerView != null) {
                if (!onBind(activity, instance)) {
                    instance = null;
                }
            }
        }
        if (instance == null) {
            return false;
        }
        // The view is added before the hide is scheduled, so it is on screen for the whole 20 s
        // delay.
        root.addView(instance);
        TranslateAnimation animation;
        // Slide the banner out of view after a delay
        switch (adPosition) {
            case UP:
                if (BannerSettings.isAutoHideEnabled(activity)) {
                    // new Handler() binds to the calling thread's Looper, so show() must run on a
                    // thread that has one. The delayed runnable starts the animation on that same
                    // thread.
                    Handler handler = new Handler();
                    // Relative to itself, the view moves up by its own full height (Y from 0 to
                    // -1).
                    animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, -1.0f);
                    animation.setDuration(500);
                    animation.setInterpolator(new AccelerateInterpolator(1.0f));
                    animation.setAnimationListener(new HideViewAnimationListener(instance));
                    // After 20000 ms the runnable starts the 500 ms slide. The listener holds the
                    // view and receives the animation callbacks.
                    handler.postDelayed(new StartAnimationRunnable(instance, animation), 20000);
                }
                break;
            case DOWN:
                if (BannerSettings.isAutoHideEnabled(activity)) {
                    Handler handler = new Handler();
                    // Mirrors the UP case, but Y goes from 0 to +1 of the view's height, so it
                    // slides down by its full height.
                    animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 1.0f);
                    animation.setDuration(500);
                    animation.setInterpolator(new AccelerateInterpolator(1.0f));
                    animation.setAnimationListener(new HideViewAnimationListener(instance));
                    handler.postDelayed(new StartAnimationRunnable(instance, animation), 20000);
                }
                break;
            // Any other position keeps the banner with no auto-hide.
            default:
                break;
        }
        return true;
    }
}
