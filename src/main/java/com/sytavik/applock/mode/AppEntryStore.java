/*
 * Serves both as a shared instance that lists photos and as the item each listed photo becomes.
 * loadEntries scans the photo folder on every call and returns fresh items. It leaves bitmap and
 * time unset for the caller to fill.
 */
package com.sytavik.applock.mode;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;

/**
 * One intruder photo, and through getInstance() the list of them. A photo is the file
 * "<capture time in ms>.data" in getExternalFilesDir("img"); once seen, its name gets the prefix
 * "old" and it is no longer new.
 */
public class AppEntryStore {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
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
     * The photos with path and isNew set. The callers only count them (CamaraPsErroActivity
     * decodes its thumbnails and times off the main thread itself), so the flag changes nothing.
     */
    public ArrayList<AppEntryStore> loadEntries(Context context, boolean withBitmap) {
        ArrayList<AppEntryStore> entries = new ArrayList<AppEntryStore>();
        File[] files = context.getExternalFilesDir("img").listFiles();
        // listFiles gives null when the folder cannot be listed; an empty list is returned then.
        if (files == null) {
            return entries;
        }
        for (File file : files) {
            // Subfolders and files with any other extension are skipped.
            if (!file.isFile() || !file.getName().endsWith(".data")) {
                continue;
            }
            AppEntryStore entry = new AppEntryStore();
            entry.path = file.getAbsolutePath();
            entry.isNew = !file.getName().startsWith("old");
            entries.add(entry);
        }
        return entries;
    }
}
