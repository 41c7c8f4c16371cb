/*
 * Draws a 1-pixel light-grey rectangle along the edges of images Picasso loads. It draws on a
 * mutable copy and recycles the original.
 */
package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * A Picasso transformation that draws a thin light-grey border around the image.
 */
public class BitmapBorderTransformation implements Transformation {
    private static final int BORDER_COLOR = 0xFFDDDDDD;
    private static final int borderWidth = 1;

    @Override
    public Bitmap transform(Bitmap source) {
        // getConfig can be null for some bitmaps; ARGB_8888 is used then.
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        // A Canvas can only draw on a mutable bitmap, hence the mutable copy.
        Bitmap result = source.copy(config, true);
        if (result == null) {
            // If copying fails, the image goes through without a border.
            return source;
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColor(BORDER_COLOR);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        // With a 1 px stroke the inset is 0.5, so the stroke centred on the rectangle lies fully
        // inside the bitmap.
        float inset = borderWidth / 2f;
        canvas.drawRect(inset, inset, result.getWidth() - inset, result.getHeight() - inset, paint);
        if (result != source) {
            // Picasso expects the source to be recycled when a different bitmap is returned.
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "border(" + borderWidth + ")";
    }
}
