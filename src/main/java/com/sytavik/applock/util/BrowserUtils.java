/*
 * Builds an ACTION_VIEW intent for a URL, aimed at a browser activity, and prefers packages from a
 * fixed list of known browsers. browserIntent asks PackageManager which activities can open a
 * plain http link. It takes the first one whose package isBrowserPackage accepts, otherwise the
 * first resolved activity. With no resolver at all, it returns an intent with no explicit
 * component. openBrowser starts whatever browserIntent returns.
 */
package com.sytavik.applock.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class BrowserUtils {
    /**
     * Matched by exact package name; the order of this array does not affect the choice, because
     * the loop walks the query result and stops at its first listed package.
     */
    public static String[] BROWSER_PACKAGES = {"com.android.browser", "com.oupeng.browser", "com.qihoo.browser",
            "com.qihoo.androidbrowser", "com.tencent.mtt", "cn.miren.browser", "com.UCMobile", "com.UCMobile.intl", "com.uc.browser",
            "com.android.chrome", "com.apc.browser", "com.baidu.browser.apps", "com.browser2345", "com.cplatform.android.cmsurfclient",
            "com.dolphin.browser.xf", "com.feisuweb.browser", "com.huohoubrowser", "com.ijinshan.browser", "com.ijinshan.browser_fast",
            "com.iuumobile.browser", "com.layar", "com.mx.browser", "com.mx.browser.free.mx200000006760",
            "com.ninesky.browsercn", "com.opera.browser.beta", "com.oupeng.mini.android", "com.opera.mini.android", "com.skyfire.browser",
            "com.solo.browser", "com.tiantianmini.android.browser", "com.wuzhoubrowser", "com.yuedong.browser", "mixiaba.com.Browser",
            "org.mozilla.firefox", "sogou.mobile.explorer", "com.roboo.explorer", "com.baidu.browser.apps"};


    public static Intent browserIntent(Context context, String url) {
        Intent browserIntent = null;

        // An empty or null url skips everything, and the method returns null.
        if (!TextUtils.isEmpty(url)) {
            // Query activities that can handle web links
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // A bare http URI is enough to match activities with browsable http filters,
            // independent of the url actually being opened.
            intent.setDataAndType(Uri.parse("http://"), null);
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    ActivityInfo aInfo = list.get(i).activityInfo;
                    String pkgName = aInfo.packageName;
                    if (isBrowserPackage(pkgName)) {
                        String className = aInfo.name;
                        browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // NEW_TASK lets the intent start from a non-Activity context, such as a
                        // service.
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        browserIntent.setClassName(pkgName, className);
                        return browserIntent;
                    }
                }
                // None of the resolved packages is in the list, so the first resolved activity is
                // used instead.
                ActivityInfo aInfo = list.get(0).activityInfo;
                String pkgName = aInfo.packageName;
                String className = aInfo.name;

                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                browserIntent.setClassName(pkgName, className);
            } else {
                // No activity matched the http probe, so the intent keeps no explicit component.
                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            }
        }

        return browserIntent;
    }

    /**
     * Linear scan with exact, case-sensitive comparison; a null packageName throws
     * NullPointerException.
     */
    public static boolean isBrowserPackage(String packageName) {
        boolean isBrowser = false;

        for (int i = 0; i < BROWSER_PACKAGES.length; i++) {
            if (packageName.equals(BROWSER_PACKAGES[i])) {
                isBrowser = true;
                break;
            }
        }
        return isBrowser;
    }

    public static void openBrowser(Context context, String url) {
        Intent intent = browserIntent(context, url);
        context.startActivity(intent);
    }

}
