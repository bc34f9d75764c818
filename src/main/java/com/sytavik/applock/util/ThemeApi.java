/*
 * Fetches the theme list from the theme server as raw JSON text, with one blocking GET through a
 * shared OkHttp client. Parsing the answer is left to the caller.
 */
package com.sytavik.applock.util;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The theme server: GET BASE_URL + "/themes" answers {"themlist":[{id, name, preview, theme,
 * error_color, press_color}, ...]}, where preview and theme are the URLs of the thumbnail and of
 * the theme zip.
 */
public class ThemeApi {

    /**
     * Where the theme server is. The default host is a placeholder that never answers; a run or a
     * test points this at a real server.
     */
    public static String BASE_URL = "http://themes.invalid";

    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * The theme list JSON, or null when the server cannot be reached or answers with an error.
     * Blocks, so call it from a worker thread.
     */
    public static String fetchThemeList() {
        try {
            Request request = new Request.Builder().url(BASE_URL + "/themes").build();
            // execute runs the call synchronously on the calling thread, which is why this must
            // stay off the main thread.
            Response response = CLIENT.newCall(request).execute();
            try {
                if (!response.isSuccessful()) {
                    return null;
                }
                // The whole body is read into memory before the response is closed in finally.
                return response.body().string();
            } finally {
                response.close();
            }
        } catch (IOException e) {
            // No network, a DNS failure or a timeout all end here and are logged, so callers see
            // only null.
            DebugLog.logError("ThemeApi", "fetchThemeList: " + e);
            return null;
        }
    }
}
