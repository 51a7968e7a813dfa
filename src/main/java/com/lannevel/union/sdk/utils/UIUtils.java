/*
 * Reads screen sizes from the context's display metrics.
 */
package com.lannevel.union.sdk.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/** Screen sizes. */
public final class UIUtils {
    private UIUtils() {
    }

    public static float getScreenWidthDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Dividing pixels by density gives dp: 1080 px at density 3.0 is 360 dp.
        return metrics.widthPixels / metrics.density;
    }

    /** The screen's height in pixels. */
    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
