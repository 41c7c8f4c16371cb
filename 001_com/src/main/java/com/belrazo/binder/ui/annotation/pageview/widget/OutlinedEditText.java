/*
 * Draws through an OutlinePainter: when it has an outline color and a stroke width above zero,
 * onDraw runs the text view's own drawing twice, first stroked in the outline color and then
 * filled in the font color; otherwise it draws once.
 */
package com.belrazo.binder.ui.annotation.pageview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Edit field for annotation text whose letters can have an outline: each glyph is first stroked
 * in the outline color, then filled in the font color.
 */
public class OutlinedEditText extends EditText {
    private final OutlinePainter painter = new OutlinePainter();

    public OutlinedEditText(Context context) {
        super(context);
    }

    public OutlinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OutlinedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFontColor(int color) {
        setTextColor(color);
    }

    public void setOutlineColor(int color) {
        painter.outlineColor = color;
        // Setting a color turns the outline on, but nothing is stroked until setStrokeWidth gives
        // a width above zero.
        painter.hasOutline = true;
        invalidate();
    }

    public void setStrokeWidth(float width) {
        painter.strokeWidth = width;
        invalidate();
    }

    @Override
    public void invalidate() {
        // painter is null while the superclass constructor runs, before this field is assigned, so
        // such calls go straight through.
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
