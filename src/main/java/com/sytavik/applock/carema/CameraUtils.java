/*
 * Static lookup of the camera that CameraCapture opens.
 */
package com.sytavik.applock.carema;

import android.hardware.Camera;

public class CameraUtils {

    /** The id of the front camera, or 0 (the first camera) when there is none. */
    public static int getCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Returns the first front-facing match; with no cameras at all the loop does not run and 0
        // is still returned.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return 0;
    }
}
