/*
 * Keeps one process-wide bitmap cache and fills image views without blocking the caller. load()
 * first records the address as the view's latest request and then checks the cache. On a miss, one
 * of three worker threads fetches and decodes the image: over OkHttp for http(s) addresses, from
 * disk for anything else. The worker caches the bitmap and posts it to the main thread. There it
 * is set only if the view's latest request is still the same address. getBitmap and putBitmap
 * expose the same cache to other code under its own keys.
 */
package com.sytavik.applock.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads images from http(s) URLs or file paths into ImageViews off the main thread, and keeps
 * bitmaps in a memory cache (loaded images by URL, blurred backgrounds by package name).
 */
public class ImageLoader {

    /**
     * At most three decodes run at once; further loads wait in the pool's queue.
     */
    private static final Executor EXECUTOR = Executors.newFixedThreadPool(3);
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * The last address asked for each view; a recycled view shows only its latest image.
     */
    private static final Map<ImageView, String> REQUESTS = new WeakHashMap<ImageView, String>();

    /**
     * Created on the first getInstance call and shared by all later calls.
     */
    private static ImageLoader instance;

    private final LruCache<String, Bitmap> cache;

    private ImageLoader() {
        // An eighth of the heap, counted in bytes.
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counting each entry by its byte count makes the cache limit a byte budget: a 256
                // MB heap gives a 32 MB cache.
                return value.getByteCount();
            }
        };
    }

    /**
     * Synchronized so that two threads calling at the same time cannot each create a separate
     * cache.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public Bitmap getBitmap(String key) {
        return cache.get(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    /**
     * Shows the image at url (http or https address, or a file path) in the view. A cached image
     * is set at once; otherwise it is decoded on a worker thread and set on the main thread. An
     * image that cannot be had, or an empty url, leaves the view as it is.
     */
    public static void load(Context context, final ImageView view, final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final ImageLoader loader = getInstance(context);
        // REQUESTS is touched both here and in the main-thread callback, so every access holds its
        // lock.
        synchronized (REQUESTS) {
            // Recording before the cache check matters: an older load still in flight for this
            // view then finds a different address and is dropped, instead of overwriting an image
            // that was set straight from the cache.
            REQUESTS.put(view, url);
        }
        Bitmap cached = loader.getBitmap(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(url);
                if (bitmap == null) {
                    return;
                }
                // Cached even when the view has moved on, so a later load of the same address is
                // served at once.
                loader.putBitmap(url, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (REQUESTS) {
                            // A view reused for another address in the meantime keeps its newer
                            // image, and this result is discarded.
                            if (!url.equals(REQUESTS.get(view))) {
                                return;
                            }
                        }
                        view.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    /**
     * Returns null on any failure: an HTTP status outside 2xx, a network or read exception (which
     * is logged), bytes that do not decode, or a missing file.
     */
    private static Bitmap decode(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            try {
                Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute();
                try {
                    if (!response.isSuccessful()) {
                        return null;
                    }
                    byte[] bytes = response.body().bytes();
                    return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } finally {
                    // Closing in finally releases the connection on the early return as well as
                    // after the body is read.
                    response.close();
                }
            } catch (Exception e) {
                DebugLog.logError("ImageLoader", url + ": " + e);
                return null;
            }
        }
        // Every address without an http or https prefix is treated as a local file path.
        return BitmapFactory.decodeFile(url);
    }
}
