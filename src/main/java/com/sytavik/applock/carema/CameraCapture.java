/*
 * One process-wide instance, made on first use, holds the camera and its preview texture.
 * openCamera picks the camera from CameraUtils and starts a preview on a fresh texture, freeing
 * whatever it got if any step fails. shoot opens the camera on demand and takes the picture. In
 * the callback it saves the bytes, then restarts the preview if a lock screen still holds the
 * camera, or closes it otherwise. The resumed flag decides which of the two happens.
 */
package com.sytavik.applock.carema;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.widget.FrameLayout;

import com.sytavik.applock.util.FileDeleter;
import com.sytavik.applock.util.Prefs;

import java.io.File;
import java.io.IOException;

/**
 * Takes the intruder photo with the front camera and saves the JPEG bytes as
 * "<capture time in ms>.data" in getExternalFilesDir("img"), where CamaraPsErroActivity lists them.
 * <p>
 * The lock screen activity holds the camera between resume() and release(), so its preview has
 * settled when a picture is taken; the lock overlay uses capture(), which opens the camera for the
 * one picture and frees it again. The preview goes to an off-screen texture.
 */
public class CameraCapture {

    private static final String TAG = "CameraCapture";

    private static CameraCapture instance;

    private final Context context;
    private Camera camera;
    private SurfaceTexture previewTexture;
    private boolean resumed;

    private CameraCapture(Context context) {
        // Keeps the application context, so the instance does not hold on to the first caller's
        // activity.
        this.context = context.getApplicationContext();
    }

    public static CameraCapture getInstance(Context context) {
        if (instance == null) {
            instance = new CameraCapture(context);
        }
        return instance;
    }

    /** One picture from anywhere (the lock overlay of AppLockService). */
    public static void capture(Context context) {
        getInstance(context).shoot();
    }

    /** The lock screen is shown: open the camera ahead of a picture when capture is on. */
    public void resume() {
        resumed = true;
        // Opens only when no camera is held and the is_open_camara preference is true; otherwise
        // shoot opens the camera when a picture is needed.
        if (camera == null && Prefs.getBoolean(context, "is_open_camara")) {
            openCamera();
        }
    }

    /** The lock screen is left: free the camera. */
    public void release() {
        resumed = false;
        // closeCamera does nothing when nothing is open, so release can be called repeatedly.
        closeCamera();
    }

    /** One picture from a lock screen activity; the frame layout is left as it is. */
    public void takePicture(Activity activity, FrameLayout cameraLayout) {
        shoot();
    }

    private void shoot() {
        // Uses the held camera if there is one; if opening fails, the picture is skipped without
        // notice.
        if (camera == null && !openCamera()) {
            return;
        }
        try {
            // Only the JPEG callback is given; no shutter or raw callback is used.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera shotCamera) {
                    save(data);
                    // A held camera goes on previewing for the next picture; otherwise it is freed.
                    if (resumed && camera != null) {
                        // The camera stops its preview after taking a picture, so a held camera
                        // must restart it before the next one.
                        camera.startPreview();
                    } else {
                        closeCamera();
                    }
                }
            });
        } catch (RuntimeException e) {
            // If the capture cannot start, the camera is freed, and a held camera is lost until
            // the next open.
            Log.w(TAG, "takePicture failed", e);
            closeCamera();
        }
    }

    private boolean openCamera() {
        try {
            camera = Camera.open(CameraUtils.getCameraId());
            // An off-screen texture serves as the preview target, since a preview needs some
            // surface before a picture can be taken.
            previewTexture = new SurfaceTexture(0);
            camera.setPreviewTexture(previewTexture);
            camera.startPreview();
            return true;
        } catch (IOException | RuntimeException e) {
            // No camera, no permission, or the camera is in use by another app.
            Log.w(TAG, "cannot open the camera", e);
            closeCamera();
            return false;
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (previewTexture != null) {
            previewTexture.release();
            previewTexture = null;
        }
    }

    private void save(byte[] data) {
        File dir = context.getExternalFilesDir("img");
        // getExternalFilesDir gives null when external storage is unavailable; the picture is then
        // dropped.
        if (dir == null) {
            return;
        }
        File file = new File(dir, System.currentTimeMillis() + ".data");
        try {
            FileDeleter.writeBytes(context, file.getPath(), data);
        } catch (IOException e) {
            Log.w(TAG, "cannot save " + file, e);
        }
    }
}
