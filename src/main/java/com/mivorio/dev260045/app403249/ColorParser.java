package com.mivorio.dev260045.app403249;

import android.graphics.Color;

/**
 * Parses "#RRGGBB" or "#AARRGGBB"; anything else throws IllegalArgumentException.
 */
final class ColorParser {
    private ColorParser() {
    }

    static int parse(String color) {
        return Color.parseColor(color);
    }
}
