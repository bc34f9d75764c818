/*
 * Centre-crops a bitmap to a given size: it scales the source to cover the target, centres it, and
 * draws it onto a new ARGB_8888 bitmap with filtering.
 */
package com.sytavik.applock.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BitmapUtils {

    /**
     * Scales the bitmap until it covers width x height, keeping its aspect ratio, and keeps the
     * centre part of that size.
     */
    public static Bitmap cropCenter(Bitmap source, int width, int height) {
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Example: a 200x100 source cropped to 100x100 scales by max(0.5, 1.0)=1.0 and shifts x by
        // (100-200)/2=-50, so the middle 100 columns remain.
        matrix.postTranslate((width - source.getWidth() * scale) / 2f,
                (height - source.getHeight() * scale) / 2f);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
