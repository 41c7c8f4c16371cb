/*
 * Decodes image files in two passes. The first reads only the dimensions. The second decodes with
 * a power-of-two sample size chosen so the result is not smaller than the requested size.
 */
package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes images scaled down to about the size they are shown at.
 */
public class ImageResizer {

    /**
     * Decodes the file at the largest power-of-two reduction that still leaves it at least
     * reqWidth by reqHeight. Null when the file cannot be decoded.
     */
    public static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
        return decodeFile(path, reqWidth, reqHeight, false);
    }

    /**
     * As {@link #decodeFile(String, int, int)}; with mutable true the bitmap can be drawn on.
     */
    public static Bitmap decodeFile(String path, int reqWidth, int reqHeight, boolean mutable) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        options.inMutable = mutable;
        return BitmapFactory.decodeFile(path, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // A zero or negative requested size means no reduction.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        // E.g. 4000 x 3000 asked at 1000 x 750: sizes 2 and 4 keep both sides large enough (1000 x
        // 750 at 4), while 8 would give 500 x 375, so 4 is returned.
        while ((height / (inSampleSize * 2)) >= reqHeight && (width / (inSampleSize * 2)) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
