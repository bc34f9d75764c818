/*
 * Holds shared string keys, the app's storage paths, and the tables that tie each launcher alias
 * title to an activity name and an icon. getActivityName maps a title to an entry of
 * LAUNCHER_ACTIVITIES. getIconRes looks a title up in APP_ICON_ITEMS, which stays empty until
 * initIconItems fills it. Both compare titles against the same R.string labels, so they agree for
 * a given Context's locale.
 */
package com.sytavik.applock.util;

import android.content.Context;
import android.os.Environment;

import com.sytavik.applock.R;

import java.util.ArrayList;
import java.util.List;

public class AppConstants {

    public static final String FORCE_STOP_OVER = "force_stop_over";
    public static final String FORCE_STOP_OVER_START_ANIM = "force_stop_over_startAnim";
    public static final String END_APP_SUCCESS_RECEIVER = "end_app_success_receiver";

    /**
     * Each path is built once, at class load, from the external storage root and ends with a
     * slash, so child paths are plain concatenations; for example, IMAGE_CACHE_DIR is ROOT_DIR
     * followed by imagecache/.
     */
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mena_locker/";
    public static final String IMAGE_CACHE_DIR = ROOT_DIR + "imagecache/";
    public static final String NOMEDIA_FILE = IMAGE_CACHE_DIR + ".nomedia";
    public static final String DOWNLOAD_DIR = ROOT_DIR + "download/";

    public static final String THEME_DIR = ROOT_DIR + "theme/";
    public static final String THEME_ZIP_DIR = ROOT_DIR + "themezip/";

    /**
     * getActivityName picks entries by position (0 main, 1 calc, 2 clock, 3 info, 4 email, 5
     * notepad, 6 map, 7 file), so reordering or inserting entries changes which activity each
     * title maps to.
     */
    public static String[] LAUNCHER_ACTIVITIES = {
            "com.sytavik.applock.MainActivity",
            "com.sytavik.applock.calc",
            "com.sytavik.applock.clock",
            "com.sytavik.applock.info",
            "com.sytavik.applock.email",
            "com.sytavik.applock.notepad",
            "com.sytavik.applock.map",
            "com.sytavik.applock.file"
    };

    /**
     * Each entry is {title String, icon resource Integer}.
     */
    public static List<Object[]> APP_ICON_ITEMS = new ArrayList<>();

    /**
     * Compares the title with each localized alias label in turn; an unmatched or null title falls
     * back to entry 0. For example, the cam_clock label yields LAUNCHER_ACTIVITIES[2].
     */
    public static String getActivityName(Context context, String title) {
        String name = LAUNCHER_ACTIVITIES[0];
        if (context.getString(R.string.cam_map).equals(title)) {
            name = LAUNCHER_ACTIVITIES[6];
        } else if (context.getString(R.string.cam_file).equals(title)) {
            name = LAUNCHER_ACTIVITIES[7];
        } else if (context.getString(R.string.cam_notepad).equals(title)) {
            name = LAUNCHER_ACTIVITIES[5];
        } else if (context.getString(R.string.cam_email).equals(title)) {
            name = LAUNCHER_ACTIVITIES[4];
        } else if (context.getString(R.string.cam_info).equals(title)) {
            name = LAUNCHER_ACTIVITIES[3];
        } else if (context.getString(R.string.cam_clock).equals(title)) {
            name = LAUNCHER_ACTIVITIES[2];
        } else if (context.getString(R.string.cam_calc).equals(title)) {
            name = LAUNCHER_ACTIVITIES[1];
        } else if (context.getString(R.string.app_name).equals(title)) {
            name = LAUNCHER_ACTIVITIES[0];
        }
        return name;
    }

    /**
     * Fills the list of app names and their icon resources.
     *
     * @param context
     */
    public static void initIconItems(Context context) {
        // Clearing first makes a repeated call rebuild the list instead of appending duplicates,
        // and it keeps entry 0 as the app's own name and icon.
        APP_ICON_ITEMS.clear();
        APP_ICON_ITEMS.add(new Object[]{context.getString(R.string.app_name), R.mipmap.ic_launcher});
        APP_ICON_ITEMS.add(new Object[]{context.getString(R.string.cam_calc), R.mipmap.lanuch2});
        APP_ICON_ITEMS.add(new Object[]{context.getString(R.string.cam_clock), R.mipmap.clock});
        APP_ICON_ITEMS.add(new Object[]{context.getString(R.string.cam_info), R.mipmap.info});
        APP_ICON_ITEMS.add(new Object[]{context.getString(R.string.cam_email), R.mipmap.mail});
        APP_ICON_ITEMS.add(new Object[]{context.getString(R.string.cam_notepad), R.mipmap.notepad});
        APP_ICON_ITEMS.add(new Object[]{context.getString(R.string.cam_map), R.mipmap.location});
        APP_ICON_ITEMS.add(new Object[]{context.getString(R.string.cam_file), R.mipmap.file});
    }

    /**
     * Icon resource id for an app name, the first entry's if none matches.
     *
     * @param appName
     */
    public static int getIconRes(String appName) {
        // initIconItems must have run first; with an empty list, the fallback get(0) throws
        // IndexOutOfBoundsException.
        for (Object[] item : APP_ICON_ITEMS) {
            if (String.valueOf(item[0]).equals(appName)) {
                // item[1] is an autoboxed Integer, and the String round trip only unboxes it.
                return Integer.valueOf(String.valueOf(item[1]));
            }
        }
        return Integer.valueOf(String.valueOf(APP_ICON_ITEMS.get(0)[1]));
    }

}
