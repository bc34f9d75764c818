/*
 * Provides thin typed wrappers over the app's default SharedPreferences, and every write uses
 * commit, which blocks until the value is written. Getters without a default return 0, false or an
 * empty string for absent keys. Reading a key stored with another type throws ClassCastException
 * from SharedPreferences. String lists are stored as string sets, so their order and duplicates
 * are lost.
 */
package com.sytavik.applock.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class PrefUtil {

    /**
     * Removes every key in the default file, including the clean timestamps CleanTimeUtil stores
     * and the commented flag RateUtils keeps.
     */
    public static void clearAll(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
    }

    public static int getInt(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static String getString(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static String getString(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    public static float getFloat(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(key, 0);
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(key, defaultValue);
    }

    public static void putFloat(Context context, String key, float value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat(key, value).commit();
    }

    /**
     * Returns 0 for an absent key, which CleanTimeUtil treats as never cleaned.
     */
    public static long getLong(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, 0);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).commit();
    }

    /**
     * An absent key gives an empty list, never null. The order follows the stored set's iteration
     * order, not the order it was saved in; for example, saving [b, a, b] may read back as [a, b].
     */
    public static ArrayList<String> getStringList(Context context, String key) {
        Set<String> set = PreferenceManager.getDefaultSharedPreferences(context).getStringSet(key, null);
        ArrayList<String> list;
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

    /**
     * A null list is ignored and leaves the stored value unchanged; duplicates collapse when
     * copied into the set.
     */
    public static void putStringList(Context context, String key, ArrayList<String> list) {
        if (list != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            Set<String> set = new HashSet<String>();
            for (String value : list) {
                set.add(value);
            }
            // commit runs synchronously and returns a success flag, which is discarded here.
            sp.edit().putStringSet(key, set).commit();
        }
    }


    /**
     * Stored under the key TemptureRemind; reads and writes must use this exact spelling.
     */
    public static void setTemperatureRemind(Context context, boolean remind){
        putBoolean(context, "TemptureRemind", remind);
    }


    /**
     * Defaults to true, so reminders count as on until setTemperatureRemind(false) is stored.
     */
    public static boolean isTemperatureRemind(Context context) {
        return getBoolean(context, "TemptureRemind", true);
    }
    
}
