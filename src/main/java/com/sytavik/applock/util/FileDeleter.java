/*
 * Deletes lists of paths recursively, and reads and writes whole assets and files. Reads go
 * through one buffered loop that collects everything in memory, so they suit small files only.
 */
package com.sytavik.applock.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Deletes leftover files and folders, and the small file reads and writes StartupHelper needs.
 */
public class FileDeleter {

    /**
     * Deletes each path; a folder goes with everything in it.
     */
    public static void delete(List<String> paths) {
        for (String path : paths) {
            deleteFile(new File(path));
        }
    }

    private static void deleteFile(File file) {
        // listFiles is null for a plain file, a missing path or an unreadable folder, so recursion
        // stops there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // Children go first, since a folder must be empty to be deleted. A failed delete is not
        // reported, and the path stays.
        file.delete();
    }

    public static byte[] readAssetBytes(Context context, String name) throws IOException {
        // The stream is closed in finally even when reading fails.
        InputStream in = context.getAssets().open(name);
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    /**
     * Writes the bytes to the file at path, replacing what was there.
     */
    public static void writeBytes(Context context, String path, byte[] bytes) throws IOException {
        // FileOutputStream truncates an existing file and creates a missing one. It does not
        // create missing parent folders; if they are absent, it throws.
        OutputStream out = new FileOutputStream(path);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    /**
     * The whole file as UTF-8 text.
     */
    public static String readText(Context context, File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return new String(readAll(in), "UTF-8");
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
