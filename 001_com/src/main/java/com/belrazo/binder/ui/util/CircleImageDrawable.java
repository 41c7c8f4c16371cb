/*
 * Draws a gray filled circle of a fixed pixel size with white text centred in it. wrap builds a
 * 40dp instance. size also serves as the intrinsic width and height, and alpha and color filter go
 * to the one Paint used for drawing.
 */
package com.belrazo.binder.ui.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.belrazo.binder.ui.app.ApplicationDelegate;

public class CircleImageDrawable extends Drawable {

    private String text;

    private int size;

    private Paint paint;

    public static CircleImageDrawable wrap(String text) {
        return new CircleImageDrawable(text, UIDevice.dip2px(
                ApplicationDelegate.getContext(), 40));
    }

    public CircleImageDrawable(String text, int size) {
        this.text = text;
        this.size = size;
        paint = new Paint();
    }

    @Override
    public void draw(Canvas canvas) {

        paint.setAntiAlias(true);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ApplicationDelegate.getContext().getResources()
                .getColor(android.R.color.darker_gray));

        // draw circle contain
        canvas.drawCircle(size / 2, size / 2, size / 2, paint);

        // draw text
        paint.setStrokeWidth(3);
        paint.setTextSize(UIDevice.dip2px(ApplicationDelegate.getContext(), 12));
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);

        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Centres the font's line box vertically. With size 120, top -30 and bottom 8:
        // (120-8-30)/2+30 = 71, so the box spans 41 to 79 around 60.
        int baseline = (size - fontMetrics.bottom + fontMetrics.top) / 2
                - fontMetrics.top;
        canvas.drawText(text, size / 2, baseline, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Reports TRANSLUCENT because the corners outside the circle stay transparent.
        return PixelFormat.TRANSLUCENT;
    }

}
