/*
 * Reads the EXIF orientation tag of an image file and rotates a bitmap upright to match it. The
 * factory stores the orientation code and its degree value once. getOrientationAdjustedBitmap then
 * applies that rotation to the bitmap passed in, so it is right only for pixels decoded from that
 * same file.
 */
package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;

/**
 * Get Exif info about bitmap, rotate the image based on EXIF orientation info
 */
public class ExifBitmapUtils {
    private ExifInterface exifInterface;
    private int rotation;
    private int rotationInDegrees;

    public static ExifBitmapUtils createExifBitmapAdjusterFromUri(Uri imageUri) {
        ExifBitmapUtils tool = new ExifBitmapUtils();
        try {
            // Only the Uri's path is read, so it has to name a local file. If an IOException
            // occurs, the trace is printed, rotation stays 0 and getExifInterface returns null.
            tool.exifInterface = new ExifInterface(imageUri.getPath());
            tool.rotation = tool.exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            tool.rotationInDegrees = rotationToDegrees(tool.rotation);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return tool;
    }

    /**
     * Only the three pure rotations map to degrees; normal, mirrored and transposed codes all give
     * 0.
     */
    private static int rotationToDegrees(final int rotation) {
        switch (rotation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    public ExifInterface getExifInterface() {
        return exifInterface;
    }

    public Bitmap getOrientationAdjustedBitmap(final Bitmap rawBitmap) {
        if (rawBitmap == null)
            return null;

        Matrix matrix = new Matrix();
        // This tests the raw EXIF code, not degrees. Only a failed read leaves it 0 and returns
        // the input itself; any readable file yields a new bitmap, rotated by rotationInDegrees.
        if (rotation != 0f) {
            matrix.preRotate(rotationInDegrees);
            final int i = rawBitmap.getWidth();
            final int j = rawBitmap.getHeight();
            // With a 90 or 270 degree rotation, the new bitmap's width and height are swapped.
            Bitmap adjustedBitmap = Bitmap.createBitmap(rawBitmap, 0, 0, i, j, matrix, true);
            return adjustedBitmap;
        }
        return rawBitmap;
    }

    public int getRotation() {
        return rotation;
    }

    public int getRotationInDegrees() {
        return rotationInDegrees;
    }
}
