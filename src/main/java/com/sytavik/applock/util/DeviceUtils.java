/*
 * Reports whether shared storage is mounted with read and write access.
 */
package com.sytavik.applock.util;

import android.os.Environment;

public class DeviceUtils {

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
