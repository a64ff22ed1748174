package com.mivorio.dev260045.app403249;

import android.content.Context;

/**
 * Stand-in: ads are not rebuilt. Auto-hide is always on, so a shown banner slides away.
 */
final class BannerSettings {

    static boolean isAutoHideEnabled(Context context) {
        return true;
    }
}
