package com.mivorio.dev260045.app403249;

import android.content.Context;

/**
 * Resolves a named action bar look to the colour its background is drawn in; an unknown name is
 * the classic look.
 */
final class ThemeHelper {
    int resolve(Context context, String themeName) {
        if ("light".equals(themeName)) {
            return 0xFFE0E0E0;
        }
        return 0xFF1E3A5F;
    }
}
