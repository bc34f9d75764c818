/*
 * Routes key/value messages to android.util.Log under the tag "debug", formatted as "key:  value",
 * but only while the shared static flag enabled is true.
 */
package com.sytavik.applock.util;

import android.util.Log;

public final class DebugLog {

	/**
	 * Starts false, so every method here stays silent until a caller sets it to true.
	 */
	public static boolean enabled = false;

	public static void logDebug(String key, Object val) {
		if (enabled) {
			Log.d("debug", key + ":  " + val);
		}
	}
	
	public static void logVerbose(String key, Object val) {
		if (enabled) {
			Log.v("debug", key + ":  " + val);
		}
	}
	
	public static void logInfo(Object key, Object val) {
		if (enabled) {
			Log.i("debug", key + ":  " + val);
		}
	}

	public static void logWarn(String key, Object val) {
		if (enabled) {
			Log.w("debug", key + ":  " + val);
		}
	}
	
	public static void logError(String key, Object val) {
		if (enabled) {
			Log.e("debug", key + ":  " + val);
		}
	}
	
}
