/*
 * An AnimatedBannerView that does nothing. show, onBind and shouldShow always return false, and
 * getLayoutId gives 0 rather than a real layout.
 */
package com.mivorio.dev260045.app403249;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class DisabledAdProviderB extends AnimatedBannerView {
    @Override
    public final boolean show(Activity activity, ViewGroup container, AdConfig config) {
        return false;
    }

    @Override
    protected final boolean onBind(Activity activity, View container) {
        return false;
    }

    @Override
    protected final boolean shouldShow() {
        return false;
    }

    @Override
    protected final int getLayoutId() {
        return 0;
    }

    }
