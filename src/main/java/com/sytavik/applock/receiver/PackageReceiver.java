/*
 * Reacts to three system broadcasts: screen unlocked, package added and package removed. An unlock
 * hands off to UnlockBoostActivity, and an install asks AppLockService to offer locking. A
 * removal, when "clear_junk" is on, gathers the package's leftover paths that exist and are not
 * white-listed. It then totals their size and file count and opens ClearRemainFileActivity with
 * them.
 */
package com.sytavik.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.sytavik.applock.activity.ClearRemainFileActivity;
import com.sytavik.applock.activity.UnlockBoostActivity;
import com.sytavik.applock.application.MyApplication;
import com.sytavik.applock.mode.AppEntry;
import com.sytavik.applock.service.AppLockService;
import com.sytavik.applock.util.JunkUtil;
import com.sytavik.applock.util.Prefs;
import com.sytavik.applock.util.StartupHelper;
import com.sytavik.applock.util.WhiteListDao;

import java.io.File;
import java.util.ArrayList;

/**
 * A new app: offer to lock it. A removed app: offer to delete the files it left on shared
 * storage. The phone unlocked: the boost screen, now and then.
 */
public class PackageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Handled first because this broadcast carries no package URI, so getData below would have
        // nothing to read.
        if (Intent.ACTION_USER_PRESENT.equals(action)) {
            UnlockBoostActivity.showIfNeeded(context);
            return;
        }
        // An update sends a removal and an addition with EXTRA_REPLACING; the app stays.
        if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }
        // The data URI has the form package:<name>, so the scheme-specific part is the bare
        // package name.
        String packageName = intent.getData().getSchemeSpecificPart();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // showRemainLock itself asks the "newapp_locked" setting.
            AppLockService.showRemainLock(context, packageName);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
                && Prefs.getBoolean(context, "clear_junk", true)) {
            showRemainFiles(context, packageName);
        }
    }

    /**
     * The known paths of the package are relative to shared storage; a path with "<<<" holds a
     * name pattern that StartupHelper.matchPaths resolves. Paths on the white list are kept.
     */
    private void showRemainFiles(Context context, String packageName) {
        ArrayList<AppEntry> entries = MyApplication.getInstance().getLockedApps().get(packageName);
        // Packages with no known leftover paths end here without showing anything.
        if (entries == null || entries.isEmpty()) {
            return;
        }
        String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        ArrayList<String> whitePaths = WhiteListDao.getInstance().getPathStrings(context);
        ArrayList<String> files = new ArrayList<>();
        for (AppEntry entry : entries) {
            if (entry.path.contains("<<<")) {
                files.addAll(StartupHelper.matchPaths(storageDir, entry.path, whitePaths));
            } else {
                File file = new File(storageDir, entry.path);
                // The white list is compared with the full absolute path, so an entry stored in
                // any other form does not match.
                if (file.exists() && !whitePaths.contains(file.getAbsolutePath())) {
                    files.add(file.getAbsolutePath());
                }
            }
        }
        if (files.isEmpty()) {
            return;
        }
        long size = 0;
        int count = 0;
        for (String path : files) {
            size += JunkUtil.sizeOf(new File(path));
            count += countOf(new File(path));
        }
        Intent remain = new Intent(context, ClearRemainFileActivity.class);
        // Starting an activity from a receiver's context needs a new task.
        remain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        remain.putStringArrayListExtra("files", files);
        remain.putExtra("size", size);
        remain.putExtra("flleSize", count);
        // The name shown is taken from the first entry of the package's list.
        remain.putExtra("name", entries.get(0).name);
        context.startActivity(remain);
    }

    /**
     * Counts files, not folders: a file counts 1 and a folder counts the sum of its children. A
     * folder with two files and a subfolder holding one file counts 3. An empty or unreadable
     * folder counts 0.
     */
    private static int countOf(File file) {
        if (!file.isDirectory()) {
            return 1;
        }
        int count = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                count += countOf(child);
            }
        }
        return count;
    }
}
