/*
 * Draws a grey track with a coloured fill whose width is the share of progress between a minimum
 * and a maximum. Setters store a bound or the value and invalidate, and onDraw turns them into a
 * clamped fraction of the width. The view's height is one line of its text paint plus padding, so
 * the text size chosen through getTextPaint sets how tall the bar is.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar filled in proportion to progress between min and max, one line of its text paint
 * high. It writes no value across it: its callers show the readable value beside it.
 */
public class InvertedTextProgressbar extends View {
    private long minProgress;
    /**
     * Default range is 0 to 100 until a caller sets other bounds.
     */
    private long maxProgress = 100;
    private long progress;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textInvertedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public InvertedTextProgressbar(Context context) {
        super(context);
        init();
    }

    public InvertedTextProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InvertedTextProgressbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        trackPaint.setColor(0xFFE0E0E0);
        fillPaint.setColor(0xFF1E88E5);
        float textSize = 14 * getResources().getDisplayMetrics().scaledDensity;
        textPaint.setColor(0xFF333333);
        textPaint.setTextSize(textSize);
        textInvertedPaint.setColor(0xFFFFFFFF);
        textInvertedPaint.setTextSize(textSize);
    }

    /**
     * Callers get the live paint, not a copy, so changing its size changes the height computed at
     * the next measure pass.
     */
    public Paint getTextPaint() {
        return textPaint;
    }

    public Paint getTextInvertedPaint() {
        return textInvertedPaint;
    }

    public void setMinProgress(long min) {
        this.minProgress = min;
        invalidate();
    }

    public void setMaxProgress(long max) {
        this.maxProgress = max;
        invalidate();
    }

    public void setProgress(long progress) {
        this.progress = progress;
        invalidate();
    }

    public long getProgress() {
        return progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wanted height is one text line plus vertical padding; resolveSize still yields to an
        // exact or smaller height from the parent.
        int wanted = Math.round(textPaint.descent() - textPaint.ascent()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.max(wanted, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    /**
     * Share of the bar that is filled, from 0 to 1; an empty range counts as nothing done.
     */
    private float fraction() {
        // A maximum equal to or below the minimum returns 0 instead of dividing by zero or by a
        // negative range.
        long range = maxProgress - minProgress;
        if (range <= 0) {
            return 0f;
        }
        // For example min 0, max 200 and progress 50 give 0.25; progress 250 gives 1.25, which is
        // clamped to 1.
        float f = (float) (progress - minProgress) / range;
        return Math.max(0f, Math.min(1f, f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // At a 0.25 fraction on a 400-pixel-wide bar, the fill covers 100 pixels from the left.
        float filled = w * fraction();
        // The track is painted first so the fill covers its left part.
        canvas.drawRect(0, 0, w, h, trackPaint);
        canvas.drawRect(0, 0, filled, h, fillPaint);
    }
}
