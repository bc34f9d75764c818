/*
 * Measures, without deleting anything, the junk the app could clean on shared storage. getJunkSize
 * adds two totals. The first is the cache folder of every Android/data entry whose folder name is
 * not on the cache white list. The second is every .apk under the download folder, at any depth,
 * whose absolute path is not on the apk white list. Folders that are missing or cannot be listed
 * add 0.
 */
package com.sytavik.applock.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * Junk on shared storage: the cache folders apps keep under Android/data/&lt;package&gt;/cache and
 * the .apk files in the download folder, less what the user put on the white lists.
 */
public class JunkUtil {

    /**
     * The size in bytes of all junk found; 0 when there is none.
     */
    public static long getJunkSize(Context context) {
        long size = 0;
        ArrayList<String> cacheWhiteList = WhiteListDao.getInstance().getCacheApps(context);
        // listFiles gives null when the folder is missing or unreadable, which the null check
        // turns into no contribution.
        File[] appDirs = new File(Environment.getExternalStorageDirectory(), "Android/data").listFiles();
        if (appDirs != null) {
            for (File appDir : appDirs) {
                // Folder names are compared with the white list as they are, so the list must hold
                // package names.
                if (!cacheWhiteList.contains(appDir.getName())) {
                    size += sizeOf(new File(appDir, "cache"));
                }
            }
        }
        ArrayList<String> apkWhiteList = WhiteListDao.getInstance().getApkPaths(context);
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        size += apkSize(downloadDir, apkWhiteList);
        return size;
    }

    /**
     * Total size of the .apk files in the folder and its subfolders whose path is not listed.
     */
    private static long apkSize(File dir, ArrayList<String> whiteList) {
        long size = 0;
        // A null listing, as for an unreadable folder, leaves the size at 0.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    size += apkSize(file, whiteList);
                } else if (file.getName().toLowerCase().endsWith(".apk")
                        && !whiteList.contains(file.getAbsolutePath())) {
                    size += file.length();
                }
            }
        }
        return size;
    }

    /**
     * Size of a file, or of everything in a folder; 0 when it does not exist.
     */
    public static long sizeOf(File file) {
        // A plain file or a missing path lists as null, so the isFile check separates them. A
        // folder holding a 100-byte file and a subfolder with a 50-byte file gives 150.
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }
}
