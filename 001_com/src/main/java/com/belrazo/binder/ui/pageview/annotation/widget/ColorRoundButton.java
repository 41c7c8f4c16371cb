/*
 * Custom view that paints a rounded square filled with filledColor and, while selected, a 10-pixel
 * rounded outline in strokeColor on top. The setters store the value and call invalidate, so
 * onDraw repaints with it. The outline paint is configured once in initPaints, and only its color
 * changes later.
 */
package com.belrazo.binder.ui.pageview.annotation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ColorRoundButton extends View {

    private int filledColor;
    private int strokeColor = Color.CYAN;
    private boolean selected;
    private Paint fillPaint = new Paint();
    private RectF rect = new RectF();
    private Paint strokePaint = new Paint();

    public ColorRoundButton(Context context) {
        super(context);
        this.initPaints();
    }

    public ColorRoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initPaints();
    }

    public ColorRoundButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initPaints();
    }

    private void initPaints() {
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(10.0F);
        this.strokePaint.setColor(this.strokeColor);
    }

    public int getFilledColor() {
        return this.filledColor;
    }

    public void setFilledColor(int color) {
        this.filledColor = color;
        this.invalidate();
    }

    /**
     * Updates the paint as well as the field, because initPaints copied the color into the paint
     * only once.
     */
    public void setStrokeColor(int color) {
        this.strokeColor = color;
        this.strokePaint.setColor(this.strokeColor);
        this.invalidate();
    }

    /**
     * Draws a square whose side is the smaller view dimension, anchored at the top-left corner.
     * For example, a 56x40 view draws a 40x40 square with corner radius 15. The stroke is centered
     * on the rectangle's edge, so half of its 10-pixel width lies outside the square.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = this.getWidth();
        int h = this.getHeight();
        if(w > h) {
            w = h;
        } else if(w < h) {
            h = w;
        }

        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setColor(this.filledColor);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.rect.set(0.0F, 0.0F, (float)w, (float)h);
        canvas.drawRoundRect(this.rect, 15, 15, this.fillPaint);
        if(this.selected) {
            canvas.drawRoundRect(this.rect, 15, 15, this.strokePaint);
        }

    }

    /**
     * Stores the flag that onDraw reads to decide whether to paint the outline, then requests a
     * redraw.
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        this.invalidate();
    }
}
