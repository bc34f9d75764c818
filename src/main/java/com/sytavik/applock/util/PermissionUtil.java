/*
 * Answers whether the app holds the usage-access app-op, and holds the string keys and int codes
 * that Prefs uses for this app's stored settings. The permission check reads AppOpsManager on each
 * call and does not cache the answer. When Prefs writes the lockKey, leftTime or leftTimeIsOpen
 * entries, it also copies them into static fields of AppLockService.
 */
package com.sytavik.applock.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * Preference keys and the usage-stats permission check.
 */
public class PermissionUtil {
    public static boolean hasUsageStatsPermission(Context context) {
        // Before Lollipop the usage-stats op is not queried, so the answer there is always false.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return false;
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName());
        // Only MODE_ALLOWED counts as granted, and MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all
        // return false.
        return  mode == AppOpsManager.MODE_ALLOWED;
    }

    public static final String pwdPreference = "key";
    public static final String lockKey = "lock_key";
    public static final String lockPriEmail = "lock_pri_email";
    /**
     * Prefs uses this as a prefix, so the lock state of package com.example.app is stored under
     * locked_appname_com.example.app.
     */
    public static final String lockedAppName = "locked_appname";
    public static final String lockMethod = "lock_method";
    /**
     * lockMethodNone (0) and lockMethodPassword (1) are int codes, and 0 is also what Prefs.getInt
     * returns when nothing was saved.
     */
    public static final int lockMethodNone = 0;
    public static final int lockMethodPassword = 1;
    public static final String lockKeyNumber = "lock_key_number";
    public static final String isOpenCamera = "is_open_camara";
    public static final String inputPasswordErrorCount = "input_psw_erro_count";
    public static final String inputLanguage = "input_language";

    public static final String screenLocked = "screen_locked";
    public static final String newAppLocked = "newapp_locked";
    public static final String clearJunk = "clear_junk";
    public static final String protect = "protect";
    public static final String isShowDialogOpenCamera = "is_show_dialog_open_camera";
    public static final String lastRequestAd = "last_request_ad";

    public static final String defaultTheme = "default_theme";
    public static final String defaultThemePressColor = "default_theme_presscolor";
    public static final String defaultThemeErrorColor = "default_theme_errorcolor";
    public static final String defaultIcon = "default_icon";
    public static final String lastTipsAdv = "last_tips_adv";
    public static final String lastRequestAdBannerTop = "last_request_ad_banner_top";
    public static final String lastRequestAdBannerList = "last_request_ad_banner_list";
    public static final String lastRequestAdBannerSet = "last_request_ad_banner_set";
    public static final String lastRequestAdBannerClearResult = "last_request_ad_banner_clear_result";
    public static final String lastRequestAdBannerTemp = "last_request_ad_banner_temp";

    /**
     * Prefs.putLong also sets AppLockService.leftTime when the key is contained in this string, as
     * this exact key is, but app_lock_left_time_str is longer and does not match.
     */
    public static final String leftTime = "app_lock_left_time";
    public static final String leftTimeStr = "app_lock_left_time_str";
    public static final String leftTimeIsOpen = "app_lock_left_time_is_open";
    public static final String packageShowTime = "package_show_time";
    public static final String allAppNotChecked = "all_app_not_checked";
}
