package com.sytavik.applock.mode;

import android.content.Context;
import android.graphics.Bitmap;

import com.sytavik.applock.util.BitmapUtil;
import com.sytavik.applock.util.ScreenUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * One intruder photo, and through getInstance() the list of them. A photo is the file
 * "<capture time in ms>.data" in getExternalFilesDir("img"); once seen, its name gets the prefix
 * "old" and it is no longer new.
 */
public class AppEntryStore {
    private static final AppEntryStore instance = new AppEntryStore();

    public String path;
    public Bitmap bitmap;
    public boolean isNew;
    /**
     * The capture time formatted for display.
     */
    public String time;

    public static AppEntryStore getInstance() {
        return instance;
    }

    /**
     * Lists the photos, newest first. With withBitmap, each entry also gets a thumbnail a third of
     * the screen wide in bitmap.
     */
    public ArrayList<AppEntryStore> loadEntries(Context context, boolean withBitmap) {
        ArrayList<AppEntryStore> entries = new ArrayList<AppEntryStore>();
        File[] files = context.getExternalFilesDir("img").listFiles();
        if (files == null) {
            return entries;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                long l = captureTime(lhs);
                long r = captureTime(rhs);
                return l > r ? -1 : (l < r ? 1 : 0);
            }
        });
        int thumbSize = ScreenUtil.getScreenWidth(context) / 3;
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        for (File file : files) {
            if (!file.isFile() || !file.getName().endsWith(".data")) {
                continue;
            }
            AppEntryStore entry = new AppEntryStore();
            entry.path = file.getAbsolutePath();
            entry.isNew = !file.getName().startsWith("old");
            entry.time = sdf.format(new Date(captureTime(file)));
            if (withBitmap) {
                entry.bitmap = BitmapUtil.decodeSampledFile(entry.path, thumbSize);
            }
            entries.add(entry);
        }
        return entries;
    }

    /**
     * The time in the file name, or 0 for a name that holds none.
     */
    private static long captureTime(File file) {
        String name = file.getName();
        int end = name.lastIndexOf('.');
        String digits = name.substring(name.startsWith("old") ? 3 : 0, end < 0 ? name.length() : end);
        try {
            return Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
