package com.sytavik.applock.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blur in plain Java: three box blur passes over the pixels, which come close to a Gaussian blur.
 */
public class BitmapBlurUtil {

    /**
     * Returns a new blurred bitmap of the same size; the source is left as it is. The context is
     * not needed for this blur.
     */
    public static Bitmap blur(Bitmap source, Context context, float radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int r = Math.max(1, Math.round(radius));
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 3; pass++) {
            // Each call blurs the rows and writes them as columns, so two calls blur both
            // directions and turn the image back the right way round.
            blurRows(pixels, buffer, width, height, r);
            blurRows(buffer, pixels, height, width, r);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Averages each pixel of a row with the r pixels on either side (edge pixels repeat), and
     * writes the w x h input transposed into out (h x w).
     */
    private static void blurRows(int[] in, int[] out, int w, int h, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[row + Math.min(Math.max(i, 0), w - 1)];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = ((a / div) << 24) | ((red / div) << 16) | ((green / div) << 8) | (blue / div);
                int next = in[row + Math.min(x + r + 1, w - 1)];
                int prev = in[row + Math.max(x - r, 0)];
                a += (next >>> 24) - (prev >>> 24);
                red += ((next >> 16) & 0xff) - ((prev >> 16) & 0xff);
                green += ((next >> 8) & 0xff) - ((prev >> 8) & 0xff);
                blue += (next & 0xff) - (prev & 0xff);
            }
        }
    }
}
