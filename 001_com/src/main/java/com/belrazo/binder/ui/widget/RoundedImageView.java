/*
 * Clips the image to a rounded rectangle when the radius is above zero, and strokes a border
 * inside the view's bounds when the border width is above zero. Each draw rebuilds the clip path
 * from the current size. The clip is saved and restored around the image alone, so it does not
 * clip the border.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture is clipped to a rounded rectangle (a circle when the radius is half the
 * size) and outlined by an optional border. Radius and border width are in pixels.
 */
public class RoundedImageView extends ImageView {
    /**
     * Defaults to 0, which draws the image unclipped.
     */
    private float cornerRadius;
    private int borderWidth;
    private int borderColor = 0xFF000000;
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCornerRadius(float radius) {
        this.cornerRadius = radius;
        invalidate();
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public void setBorderWidth(int width) {
        this.borderWidth = width;
        invalidate();
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        // The radius is capped at half the shorter side; e.g. radius 100 on an 80 × 60 view
        // becomes 30.
        float radius = Math.min(cornerRadius, Math.min(rect.width(), rect.height()) / 2f);
        if (radius > 0) {
            clipPath.reset();
            clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
            // The clip is restored before the border, so the stroke is not cut by it.
            int save = canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restoreToCount(save);
        } else {
            super.onDraw(canvas);
        }
        if (borderWidth > 0) {
            float half = borderWidth / 2f;
            // The stroke is centred on its path, so insetting by half its width keeps it inside
            // the view; e.g. width 4 insets by 2.
            rect.inset(half, half);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            // The border's corner radius shrinks by the same half width so it follows the clipped
            // corner.
            float r = Math.max(0f, radius - half);
            canvas.drawRoundRect(rect, r, r, borderPaint);
        }
    }
}
