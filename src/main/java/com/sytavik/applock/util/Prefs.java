package com.sytavik.applock.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sytavik.applock.service.AppLockService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads and writes typed values in the app's default SharedPreferences, and commits each write
 * synchronously with commit() on the calling thread. Writes to a few keys first update static
 * fields in AppLockService, so the service's copies of the lock key, lock states, left-time value
 * and left-time switch match storage. The single-argument getters fall back to 0, false, "", 0f or
 * 0L when a key is absent. Per-app lock states are stored under the lockedAppName prefix, joined
 * to the package name with an underscore.
 */
public class Prefs {

    public static void clearPreferences(Context context) {
        SharedPreferences defaultSettings = PreferenceManager.getDefaultSharedPreferences(context);
        // Removes every stored key, but the copies held in AppLockService static fields are left
        // as they were.
        defaultSettings.edit().clear().commit();
    }

    public static int getInt(Context context, String key) {
        SharedPreferences defaultSettings = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSettings.getInt(key, 0);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences defaultSettings = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSettings.getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences defaultSettings = PreferenceManager.getDefaultSharedPreferences(context);
        defaultSettings.edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        SharedPreferences defaultSettings = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSettings.getBoolean(key, false);

    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences defaultSettings = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSettings.getBoolean(key, defaultValue);

    }

    public static void putBoolean(Context context, String key, boolean value) {
        // Only the exact leftTimeIsOpen key also sets AppLockService.leftTimeEnabled, and other
        // boolean keys go to storage alone.
        if (PermissionUtil.leftTimeIsOpen.equals(key)) {
            AppLockService.leftTimeEnabled = value;
        }
        SharedPreferences defaultSettings = PreferenceManager.getDefaultSharedPreferences(context);
        defaultSettings.edit().putBoolean(key, value).commit();
    }

    public static int getLockState(Context context, String packageName, int defaultValue) {
        SharedPreferences defaultSettings = PreferenceManager.getDefaultSharedPreferences(context);
        // For example, package com.example.app is read from locked_appname_com.example.app, and
        // defaultValue is returned when it has never been set.
        return defaultSettings.getInt(PermissionUtil.lockedAppName + "_" + packageName, defaultValue);
    }

    public static void setLockedAppInt(Context context, String packageName, int value) {
        // Updates the service's in-memory lock-state table for this package before writing the
        // same value to storage.
        AppLockService.lockedPackages.put(packageName, value);
        SharedPreferences defaultSettings = PreferenceManager.getDefaultSharedPreferences(context);
        defaultSettings.edit().putInt(PermissionUtil.lockedAppName + "_" + packageName, value).commit();
    }

    public static String getString(Context context, String key) {
        SharedPreferences defaultSettings = PreferenceManager.getDefaultSharedPreferences(context);
        // Absent keys read as the empty string, not null.
        return defaultSettings.getString(key, "");
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences defaultSettings = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSettings.getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        // A new lock key is also copied into AppLockService.lockKey, so the service's copy matches
        // the stored value.
        if (PermissionUtil.lockKey.equals(key)) {
            AppLockService.lockKey = value;
        }
        SharedPreferences defaultSettings = PreferenceManager.getDefaultSharedPreferences(context);
        defaultSettings.edit().putString(key, value).commit();
    }

    public static float getPrefFloat(Context context, String key) {
        SharedPreferences defaultSettings = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSettings.getFloat(key, 0f);
    }

    public static float getPrefFloat(Context context, String key, float defaultValue) {
        SharedPreferences defaultSettings = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSettings.getFloat(key, defaultValue);
    }

    public static void setPrefFloat(Context context, String key, float value) {
        SharedPreferences defaultSettings = PreferenceManager.getDefaultSharedPreferences(context);
        defaultSettings.edit().putFloat(key, value).commit();
    }

    public static long getLong(Context context, String key) {
        SharedPreferences defaultSettings = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSettings.getLong(key, 0L);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences defaultSettings = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSettings.getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        // contains checks whether the key is a substring of app_lock_left_time, so the key
        // app_lock_left_time matches and so would lock or left_time, while app_lock_left_time_str
        // does not.
        if (PermissionUtil.leftTime.contains(key)) {
            AppLockService.leftTime = value;
        }
        SharedPreferences defaultSettings = PreferenceManager.getDefaultSharedPreferences(context);
        defaultSettings.edit().putLong(key, value).commit();
    }

    public static ArrayList<String> getPrefStringList(Context context, String key) {
        SharedPreferences defaultSettings = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> set = defaultSettings.getStringSet(key, null);
        ArrayList<String> list;
        // Both branches return a new ArrayList, empty when the key is absent, so callers never get
        // null and may change it freely; element order follows the stored set and is not
        // guaranteed.
        if (set != null) {
            list = new ArrayList<String>();
            for (String value : set) {
                list.add(value);
            }
        } else {
            list = new ArrayList<String>();
        }
        return list;
    }

    public static void setPrefStringList(Context context, String key, ArrayList<String> values) {
        // A null list writes nothing and leaves the old value in place; otherwise duplicates
        // collapse and order is lost, so ["a","b","a"] is stored as the two values a and b.
        if (values != null) {
            SharedPreferences defaultSettings = PreferenceManager.getDefaultSharedPreferences(context);
            Set<String> set = new HashSet<String>();
            for (String value : values) {
                set.add(value);
            }
            defaultSettings.edit().putStringSet(key, set).commit();
        }
    }
}
