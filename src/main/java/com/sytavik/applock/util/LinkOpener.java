/*
 * Collects unrelated static device helpers. open hands the link to BrowserUtils. getVersionCode
 * and isAppInstalled ask the PackageManager and turn NameNotFoundException into 0 or false.
 * boostMemory builds a map from package to pids out of the running processes, and adds launcher
 * packages with empty pid lists. It reads available memory, adds up the PSS of the packages it is
 * about to end, calls killBackgroundProcesses on each, and reads available memory again. The
 * larger of the two measures becomes the result text.
 */
package com.sytavik.applock.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Debug;

import com.sytavik.applock.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Small device calls: open a link, read this app's version, look up an installed app, boost
 * memory.
 */
public class LinkOpener {

    public static void open(Context context, String url) {
        BrowserUtils.openBrowser(context, url);
    }

    /**
     * This app's version code; 0 if it cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Only whether the lookup throws matters; the returned package info is not used.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Ends the background processes of the running apps and the launcher apps, except this app and
     * the apps the process white list keeps, and returns the text telling how much memory that
     * freed. Runs on a worker thread.
     */
    public static String boostMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();

        // Package -> pids of its running processes (only this app's own on newer systems).
        HashMap<String, List<Integer>> packages = new HashMap<String, List<Integer>>();
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Entries without a package list cannot be matched to a package and are skipped.
                if (process.pkgList == null) {
                    continue;
                }
                for (String pkg : process.pkgList) {
                    if (!packages.containsKey(pkg)) {
                        packages.put(pkg, new ArrayList<Integer>());
                    }
                    // A process that lists several packages has its pid added under each of them.
                    packages.get(pkg).add(process.pid);
                }
            }
        }
        // Launcher apps are added with empty pid lists, so they are still passed to
        // killBackgroundProcesses even when the system does not list their processes.
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : pm.queryIntentActivities(launcherIntent, 0)) {
            String pkg = info.activityInfo.packageName;
            if (!packages.containsKey(pkg)) {
                packages.put(pkg, new ArrayList<Integer>());
            }
        }

        ActivityManager.MemoryInfo before = new ActivityManager.MemoryInfo();
        // Free memory is read before any process is ended, so the after-reading can show the
        // change.
        am.getMemoryInfo(before);
        long processMemory = 0;
        WhiteListDao whiteList = WhiteListDao.getInstance();
        for (String pkg : packages.keySet()) {
            // With no white list record isProcessEnabled(..., true) gives false: the app is ended.
            if (pkg.equals(context.getPackageName()) || whiteList.isProcessEnabled(context, pkg, true)) {
                continue;
            }
            List<Integer> pids = packages.get(pkg);
            // With no known pids there is nothing to measure, but the package is still ended
            // below.
            if (!pids.isEmpty()) {
                int[] pidArray = new int[pids.size()];
                for (int i = 0; i < pidArray.length; i++) {
                    pidArray[i] = pids.get(i);
                }
                Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(pidArray);
                if (infos != null) {
                    for (Debug.MemoryInfo info : infos) {
                        // Total PSS is in KB.
                        processMemory += info.getTotalPss() * 1024L;
                    }
                }
            }
            // Called for every package that passed the checks, whether or not any of its memory
            // was counted.
            am.killBackgroundProcesses(pkg);
        }
        ActivityManager.MemoryInfo after = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(after);

        // The memory the ended processes held, or the rise in free memory if that is larger (the
        // system lists other apps' processes only on older versions).
        long freed = Math.max(processMemory, after.availMem - before.availMem);
        // The rise in free memory can be negative when other apps allocate meanwhile. For example,
        // with nothing counted and free memory going from 500 MB to 480 MB, freed is -20 MB and
        // the text shows 0B.
        return context.getString(R.string.boost_result, SizeFormatter.format(Math.max(freed, 0)));
    }
}
