package com.mivorio.dev260045.app403249;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The screens' lifecycle hooks for the banner area of their content: onCreate offers it to the
 * banner providers. Ads are not part of this build, so the other hooks have nothing to do.
 */
final class LifecycleHelper {
    private LifecycleHelper() {
    }

    static void onCreate(Activity activity, LinearLayout container) {
        AnimatedBannerView.showBanners(activity, container);
    }

    static void onStart(Activity activity) {
    }

    static void onResume(Activity activity) {
    }

    static void onPause(Activity activity) {
    }

    static void onStop(Activity activity) {
    }

    static void onRestart() {
    }

    static void onDestroy(Activity activity) {
    }

    static void onBackPressed(Activity activity) {
    }
}
