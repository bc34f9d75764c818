/*
 * Looks up an installed package through PackageManager and returns its icon and label, either
 * wrapped in an AppLockAppInfo or as a bare Drawable.
 */
package com.sytavik.applock.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.sytavik.applock.mode.AppLockAppInfo;

public class AppInfoLoader {

    public static AppLockAppInfo loadAppInfo(Context context, String packageName) {
        AppLockAppInfo appInfo = new AppLockAppInfo();
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            appInfo.icon = ai.loadIcon(pm);
            appInfo.appName = ai.loadLabel(pm).toString();
            appInfo.packageName = packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appInfo;
    }

    public static Drawable loadAppIcon(Context context, String packageName) {
        Drawable drawable = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            drawable = ai.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return drawable;
    }

}
