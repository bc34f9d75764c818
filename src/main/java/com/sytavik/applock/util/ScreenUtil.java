/*
 * Reads the default display's pixel size and the language and country of the configuration locale,
 * and can cache the size in static fields for later reads.
 */
package com.sytavik.applock.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtil {
    public static int getScreenWidth(Context context) {
        Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        defaultDisplay.getMetrics(metrics);
        // The size comes from Display.getMetrics, which may leave out system decorations such as
        // the navigation bar.
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        defaultDisplay.getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static String getCountryCode(Context context) {
        // Returns the locale's country code, such as "US", which is empty when the locale has no
        // country.
        return context.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * Language part of the current configuration locale, e.g. "ar".
     */
    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Both are 0 until initScreen runs, and they keep the values from that call, so they do not
     * follow a later rotation unless initScreen is called again.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Caches the display size in screenWidth and screenHeight.
     */
    public static void initScreen(Context context) {
        screenWidth = getScreenWidth(context);
        screenHeight = getScreenHeight(context);
    }
}
