/*
 * Records, per action, when a clean last ran, under the clean_process label plus an underscore and
 * the action. It reports expiry once 180000 ms (3 × 60 × 1000) have passed.
 */
package com.sytavik.applock.util;

import android.content.Context;

import com.sytavik.applock.R;

public class CleanTimeUtil {

    public static void markCleaned(Context context, String action) {
        PrefUtil.putLong(context, context.getString(R.string.clean_process) + "_" + action, System.currentTimeMillis());
    }

    public static boolean isCleanExpired(Context context, String action) {
        long lastTimestamp = PrefUtil.getLong(context, context.getString(R.string.clean_process) + "_" + action);
        // An action never marked reads 0, so the difference is huge and counts as expired.
        if ((System.currentTimeMillis() - lastTimestamp) < 3 * 60 * 1000) {
            return false;
        }

        return true;
    }
}
