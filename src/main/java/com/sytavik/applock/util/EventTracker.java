/*
 * Sends analytics events through MobclickAgent. Each event carries either a single
 * category-to-action pair or a caller-built map; the public fields are the shared event and
 * attribute names.
 */
package com.sytavik.applock.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class EventTracker {
    public static String PAGE_SUPER_CLEAN = "PAGE_SUPER_CLEAN";
    public static String UNLOCK_BOOST = "UNLOCK_BOOST";
    public static String JUNKFILE_REMAIN = "JUNKFILE_REMAIN";
    public static String LOCK_REMAIN = "LOCK_REMAIN";
    public static String REMIND_NOTIFICATION = "REMIND_NOTIFICATION";
    public static String PAGE_SETTING = "PAGE_SETTING";
    public static String PAGE_ABOUT = "PAGE_ABOUT";
    public static String PAGE_RATE = "PAGE_RATE";
    public static String PAGE_FEEDBACK = "PAGE_FEEDBACK";
    public static String PAGE_TEMPTERATURE_COOL = "PAGE_TEMPTERATURE_COOL";

    public static String BANNER_AD = "BANNER_AD";
    public static String SCREEN_AD = "SCREEN_AD";
    public static String MS_BANNER = "MS_BANNER";
    public static String MS_NATIVE = "MS_NATIVE";
    public static String APP_SHOP = "APP_SHOP";
    public static String UNITY_AD = "UNITY_AD";

    public static String SHOW = "SHOW";
    public static String CLICK = "CLICK";

    /**
     * Builds a one-entry map {category: action}, so repeated calls record separate events rather
     * than merging them. With isFlush true, queued events are sent at once instead of on the
     * library's own schedule.
     */
    public static void trackEvent(Context context, String event, String category, String action, boolean isFlush) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(category, action);
        MobclickAgent.onEvent(context, event, map);
        if (isFlush) {
            MobclickAgent.flush(context);
        }
    }

    /**
     * Always flushes after recording the caller's map.
     */
    public static void trackEvent(Context context, String event, HashMap<String, String> map) {
        MobclickAgent.onEvent(context, event, map);
        MobclickAgent.flush(context);
    }

    /**
     * Convenience form that always flushes.
     */
    public static void trackEvent(Context context, String event, String category, String action) {
        trackEvent(context, event, category, action, true);
    }

    /**
     * Calls onResume and then onPause back to back, which records a session of almost no duration.
     * Exceptions from the library are logged and swallowed.
     */
    public static void pulseSession(Context context) {
        try {
            MobclickAgent.onResume(context);
            MobclickAgent.onPause(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
