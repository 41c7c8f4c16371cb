/*
 * A TextView's owner calls startOutline, draws, calls startFill, draws again, then calls finish;
 * the fill colors saved in the first call are put back in the second. drawing stays true between
 * the first and last call, so the owner's invalidate() can ignore the color changes.
 */
package com.belrazo.binder.ui.annotation.pageview.widget;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.widget.TextView;

/**
 * Switches a TextView's paint between the outline pass and the fill pass of an outlined draw.
 * While drawing, the view's invalidate() must do nothing, because changing the text color
 * invalidates the view.
 */
class OutlinePainter {
    boolean hasOutline;
    int outlineColor;
    float strokeWidth;
    /**
     * Set by startOutline and cleared only by finish; the owning views read it in invalidate().
     */
    boolean drawing;
    private ColorStateList fillColors;

    /**
     * Sets the view up for the outline pass; false when there is no outline to draw.
     */
    boolean startOutline(TextView view) {
        if (!hasOutline || strokeWidth <= 0) {
            return false;
        }
        drawing = true;
        fillColors = view.getTextColors();
        Paint paint = view.getPaint();
        paint.setStyle(Paint.Style.STROKE);
        // Round joins keep the corners of the stroked glyphs rounded rather than pointed.
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(strokeWidth);
        view.setTextColor(outlineColor);
        return true;
    }

    void startFill(TextView view) {
        Paint paint = view.getPaint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        view.setTextColor(fillColors);
    }

    void finish() {
        drawing = false;
    }
}
