package com.sytavik.applock.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.sytavik.applock.R;

public class BitmapUtil {
    /**
     * Blurring works on a copy scaled to 40% per side, e.g. 1000x500 becomes 400x200.
     */
    private static final float SCALE_FACTOR = 0.4f;

    /**
     * inSampleSize is width / reqWidth in integer division, e.g. 1080 wide with reqWidth 300 gives
     * 3. The decoder rounds that down to a power of two. Any exception, including reqWidth 0,
     * yields null.
     */
    public static Bitmap decodeSampledFile(String filePath, int reqWidth) {
        Bitmap bitmap = null;
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass fills only outWidth and outHeight; no pixels are allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            // Calculate inSampleSize
            int width = options.outWidth;
            options.inSampleSize = width / reqWidth;

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(filePath, options);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Same as decodeSampledFile, but the sample size comes from the image height, divided by
     * reqHeight.
     */
    public static Bitmap decodeSampledFileAlt(String filePath, int reqHeight) {
        Bitmap bitmap = null;
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            // Calculate inSampleSize
            int height = options.outHeight;
            options.inSampleSize = height / reqHeight;

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(filePath, options);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Returns null if anything throws. The result is newWidth x newHeight only when the rotation
     * keeps the axes. For example, 200x100 scaled to 100x100 gives 100x100 at 0 degrees but 50x200
     * at 90 degrees.
     */
    public static Bitmap scaleAndRotate(Bitmap bitmap, Context context, int newWidth, int newHeight, float degrees) {
        Bitmap resizedBitmap = null;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            float scaleX = ((float) newWidth) / width;
            float scaleY = ((float) newHeight) / height;

            Matrix matrix = new Matrix();

            if (degrees != 0) {
                matrix.setRotate(degrees, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            }

            // The scale is applied after the rotation, so it acts on the rotated image's axes.
            matrix.postScale(scaleX, scaleY);

            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resizedBitmap;
    }

    /**
     * A BitmapDrawable yields its own bitmap. Other drawables are drawn at their intrinsic size,
     * using RGB_565 when opaque and ARGB_8888 otherwise. A null drawable, or one without an
     * intrinsic size, falls through to the bundled fallback resource.
     */
    public static Bitmap drawableToBitmap(Context context, Drawable drawable) {
        Bitmap bitmap = null;
        try {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } catch (Exception e) {
            try {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                drawable.draw(canvas);
            } catch (Exception ex) {
                ex.printStackTrace();
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_clean_transparent);
            }
        }

        return bitmap;
    }

    /**
     * The installed app's icon as a bitmap, or the bundled fallback when the package is missing.
     */
    public static Bitmap getAppIcon(Context context, String packageName) {
        return drawableToBitmap(context, AppInfoLoader.loadAppIcon(context, packageName));
    }

    /**
     * The returned bitmap is 40% of the input per side. The radius must be in (0, 25] or setRadius
     * throws.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float radius) {
        // Blurs an image using the RenderScript.

        // Downscale the source before blurring
        bitmap = Bitmap.createScaledBitmap(bitmap,
                Math.round(bitmap.getWidth() * SCALE_FACTOR),
                Math.round(bitmap.getHeight() * SCALE_FACTOR),
                false);

        Bitmap outBitmap = Bitmap.createBitmap(bitmap);

        // Instantiate a new Renderscript
        RenderScript rs = RenderScript.create(context);

        // Create an Intrinsic Blur Script using the Renderscript
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        // Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
        Allocation inAllocation = Allocation.createFromBitmap(rs, bitmap);
        // Both allocations are typed from the bitmaps and must match the U8_4 element, i.e. 4
        // bytes per pixel.
        Allocation outAllocation = Allocation.createFromBitmap(rs, outBitmap);

        // Set the radius of the blur
        blurScript.setRadius(radius);

        // Perform the Renderscript
        blurScript.setInput(inAllocation);
        blurScript.forEach(outAllocation);

        // Copy the final bitmap created by the out Allocation to the outBitmap
        outAllocation.copyTo(outBitmap);

        // Free the native RenderScript objects, which would otherwise pile up with each blur.
        inAllocation.destroy();
        outAllocation.destroy();
        blurScript.destroy();
        rs.destroy();

        return outBitmap;
    }
}
