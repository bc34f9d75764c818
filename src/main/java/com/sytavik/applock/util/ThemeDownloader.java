/*
 * Downloads one file to disk on its own thread and reports the outcome on the main thread. Set the
 * url and the save path, then call start; each start spawns a new thread. start copies both fields
 * first, so one instance can be given new values and started again without changing a download
 * already running. download streams the body into a sibling ".tmp" file and renames it over the
 * target. The callback receives the url and path that were copied.
 */
package com.sytavik.applock.util;

import android.content.Context;
import android.os.Handler;

import com.sytavik.applock.callback.AppCallback;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads one file (a theme zip) to a path on a worker thread. On the main thread it then calls
 * onItemDone(url, savePath) when the file is saved, or onItemFailed(url) when it failed.
 */
public class ThemeDownloader {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Handler mainHandler;
    private final AppCallback callback;
    private String url;
    private String savePath;

    public ThemeDownloader(Context context, AppCallback callback) {
        // Bound to the main looper, so the callback always runs on the main thread whichever
        // thread called start.
        this.mainHandler = new Handler(context.getMainLooper());
        this.callback = callback;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void start() {
        // The values are copied here so that setter calls made after start cannot change what the
        // worker downloads or reports.
        final String url = this.url;
        final String savePath = this.savePath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean saved = download(url, savePath);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (saved) {
                            callback.onItemDone(url, savePath);
                        } else {
                            callback.onItemFailed(url);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Writes to a ".tmp" file first and renames it when complete, so savePath only ever holds a
     * whole file (callers take an existing file as downloaded).
     */
    private static boolean download(String url, String savePath) {
        File target = new File(savePath);
        File temp = new File(savePath + ".tmp");
        try {
            Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute();
            try {
                if (!response.isSuccessful()) {
                    return false;
                }
                // The theme folder is created on demand; if it already exists this has no effect.
                target.getParentFile().mkdirs();
                FileDeleter.writeBytes(null, temp.getPath(), response.body().bytes());
            } finally {
                response.close();
            }
            // The rename runs only after the body is written and the response is closed; a false
            // result is reported as a failure.
            return temp.renameTo(target);
        } catch (IOException e) {
            DebugLog.logError("ThemeDownloader", url + ": " + e);
            // A partly written temp file from a failed read or write is removed here.
            temp.delete();
            return false;
        } catch (IllegalArgumentException e) {
            // A malformed url.
            DebugLog.logError("ThemeDownloader", url + ": " + e);
            return false;
        }
    }
}
