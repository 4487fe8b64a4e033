package com.milerix.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen information.
 */
public class APScreenUtils {

    /**
     * The screen size in pixels, width x height, e.g. "1080x1920".
     */
    public static String getScreenSizeString(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
