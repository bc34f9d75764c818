/*
 * Converts dp to pixels for the current screen.
 */
package com.sytavik.applock.util;

import android.content.Context;

public class DensityUtil {

    /**
     * Converts dp to whole pixels with the screen density, rounded to the nearest pixel.
     */
    public static int dipToPx(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds the result: 10.3 dp at density 2 is 20.6, giving 21.
        // Negative inputs truncate toward zero instead.
        return (int) (dip * density + 0.5f);
    }
}
