/*
 * Extends an image button with a text line drawn under the image, taken from its content
 * description. At construction it enlarges the bottom padding by one text line, so the image is
 * laid out above the space the label uses. At draw time it squeezes the label horizontally when
 * the label is wider than the button, and greys it when the button is disabled.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

/**
 * ImageButton that writes its content description under its image, so that a control whose art is a
 * placeholder shape shows a word. The word is part of the button: it is hidden and greyed with it.
 */
public class LabeledImageButton extends ImageButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The bottom padding given in XML, kept so the label sits that far above the bottom edge.
     */
    private final int labelBottom;

    /**
     * Only the inflation constructor exists, so this button is built from a layout.
     */
    public LabeledImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        labelBottom = getPaddingBottom();
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Adds one text line's height to the bottom padding so the image does not overlap the
        // label.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), labelBottom + metrics.descent - metrics.ascent);
        if (getContentDescription() != null) {
            // The minimum width is set from the description present at construction; a description
            // set later does not change it.
            setMinimumWidth(getPaddingLeft() + getPaddingRight() + (int) Math.ceil(paint.measureText(getContentDescription().toString())));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getContentDescription() != null) {
            paint.setColor(isEnabled() ? 0xFF212121 : 0xFF9E9E9E);
            // A word wider than a button that its code sizes itself is narrowed to fit, with a little room either side.
            paint.setTextScaleX(1f);
            // For example a 100-pixel-wide button and a 150-pixel label give a scale of min(1, 90
            // / 150) = 0.6.
            paint.setTextScaleX(Math.min(1f, 0.9f * getWidth() / paint.measureText(getContentDescription().toString())));
            // The baseline is placed so the lowest glyph parts end at labelBottom above the bottom
            // edge.
            canvas.drawText(getContentDescription().toString(), getWidth() / 2f, getHeight() - labelBottom - paint.descent(), paint);
        }
    }
}
