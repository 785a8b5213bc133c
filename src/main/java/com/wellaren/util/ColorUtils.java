/*
 * Picks black or white text for a background colour from its weighted brightness.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
    private ColorUtils() {
    }

    /**
     * Returns white or black, whichever reads better on the given colour (YIQ brightness).
     */
    public static int getContrastColor(int color) {
        // The weights sum to 1000, so yiq stays within 0 to 255; pure red gives 255 * 299 / 1000 =
        // 76, below 128, so it gets white.
        int yiq = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return yiq >= 128 ? Color.BLACK : Color.WHITE;
    }
}
