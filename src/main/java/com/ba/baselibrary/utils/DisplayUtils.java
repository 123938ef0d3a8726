package com.ba.baselibrary.utils;

import android.content.Context;

/**
 * Converts dp and sp values to pixels with the display metrics.
 */
public class DisplayUtils {

    public static int dip2px(Context context, int dipValue) {
        return Math.round(dipValue * context.getResources().getDisplayMetrics().density);
    }

    public static int sp2px(Context context, int spValue) {
        return Math.round(spValue * context.getResources().getDisplayMetrics().scaledDensity);
    }
}
