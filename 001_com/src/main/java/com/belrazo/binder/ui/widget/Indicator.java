/*
 * Draws an icon with an optional round count badge painted over it on each draw pass. Setting a
 * number stores it and invalidates, so the next onDraw paints the badge from that stored value.
 * The badge's size comes from the text paint's metrics, so it grows with the digits shown.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Icon with a red count badge at its top-right corner. A count of 0 or less shows no badge;
 * counts above 99 show "99+".
 */
public class Indicator extends ImageView {
    /**
     * Badge count; zero or negative means no badge is drawn.
     */
    private int number;
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Indicator(Context context) {
        super(context);
        init();
    }

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Indicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        badgePaint.setColor(0xFFE53935);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Ten scaled pixels, so the badge digits follow the user's font-size setting.
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setFakeBoldText(true);
    }

    public void setIndicatorIcon(int resId) {
        setImageResource(resId);
    }

    public void setNumber(int number) {
        this.number = number;
        invalidate();
    }

    public int getNumber() {
        return number;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the icon is drawn when there is nothing to count.
        if (number <= 0) {
            return;
        }
        String text = number > 99 ? "99+" : String.valueOf(number);
        float textHeight = textPaint.descent() - textPaint.ascent();
        // The circle is at least one text line tall and widens for longer labels; e.g. with a line
        // height of 14 and "99+" measuring 18, the radius is max(14, 18 + 7) / 2 = 12.5.
        float radius = Math.max(textHeight, textPaint.measureText(text) + textHeight / 2f) / 2f;
        // The circle touches the view's top and right edges.
        float cx = getWidth() - radius;
        float cy = radius;
        canvas.drawCircle(cx, cy, radius, badgePaint);
        // Ascent is negative, so subtracting half of ascent plus descent centres the glyphs
        // vertically on cy.
        canvas.drawText(text, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
    }
}
