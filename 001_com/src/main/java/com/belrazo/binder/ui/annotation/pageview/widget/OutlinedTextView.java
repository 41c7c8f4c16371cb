/*
 * Draws in the same two passes as the edit field, with its color, size, outline and typeface set
 * once in the constructor.
 */
package com.belrazo.binder.ui.annotation.pageview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Read-only annotation text drawn with an outline: each glyph is first stroked in the outline
 * color, then filled in the font color. Null colors keep the default text color and draw no
 * outline; the font size is in pixels.
 */
public class OutlinedTextView extends TextView {
    private final OutlinePainter painter = new OutlinePainter();

    public OutlinedTextView(Context context) {
        super(context);
    }

    public OutlinedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OutlinedTextView(Context context, Integer fontColor, float fontSize, Integer strokeColor,
            float strokeWidth, Typeface typeface) {
        super(context);
        if (fontColor != null) {
            setTextColor(fontColor);
        }
        // A size of zero or less keeps the view's default text size.
        if (fontSize > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }
        if (strokeColor != null) {
            painter.outlineColor = strokeColor;
            painter.hasOutline = true;
        }
        // The width is kept even without a stroke color, but an outline is drawn only when a color
        // was given and the width is above zero; e.g. a null color with width 3 draws plain text.
        painter.strokeWidth = strokeWidth;
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    @Override
    public void invalidate() {
        // Skips invalidation during the two passes, since each setTextColor in them would
        // otherwise ask for another draw; a null painter means the superclass constructor is still
        // running.
        if (painter == null || !painter.drawing) {
            super.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!painter.startOutline(this)) {
            super.onDraw(canvas);
            return;
        }
        super.onDraw(canvas);
        painter.startFill(this);
        super.onDraw(canvas);
        painter.finish();
    }
}
