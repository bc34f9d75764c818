// Stand-in for the Umeng analytics SDK, which no registry serves: each call is written to logcat instead of being sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        Log.i(TAG, "event " + eventId + " " + attributes);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "pause " + context.getClass().getName());
    }

    public static void flush(Context context) {
        Log.i(TAG, "flush");
    }
}
