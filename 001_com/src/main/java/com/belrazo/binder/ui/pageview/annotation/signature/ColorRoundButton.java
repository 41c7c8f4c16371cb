/*
 * A square swatch view that fills a rounded square with filledColor. It draws at the top-left
 * corner with side equal to the shorter of its width and height, and setSelected stores the flag
 * and redraws.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ColorRoundButton extends View {

    private Paint paint = new Paint();
    private RectF rect = new RectF();
    private int filledColor;
    private boolean selected;

    public ColorRoundButton(Context context) {
        super(context);
    }

    public ColorRoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorRoundButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getFilledColor() {
        return filledColor;
    }

    public void setFilledColor(int filledColor) {
        this.filledColor = filledColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: 60 px wide and 40 px high gives a 40 by 40 square drawn from the top-left
        // corner.
        int w = getWidth();
        int h = getHeight();
        int size = w;
        if (w > h)
            size = h;
        else if (w < h)
            size = w;
        // fill a solid color

        paint.setAntiAlias(true);
        paint.setColor(filledColor);
        paint.setStyle(Paint.Style.FILL);
        rect.set(0, 0, size, size);
        // Corner radius is 15 px on both axes, whatever the square's size.
        canvas.drawRoundRect(rect, 15, 15, paint);
    }

    @Override
    public void setSelected(boolean bSelected) {
        selected = bSelected;
        invalidate();
    }
}
