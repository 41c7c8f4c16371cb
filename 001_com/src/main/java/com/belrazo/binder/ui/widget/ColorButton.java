/*
 * Draws a radio button as a filled colour dot, with a ring when it is checked; the standard button
 * drawable is removed. The dot's radius follows the stroke size, set directly or pushed by an
 * Observable. It is clamped between 3 dp and the space left inside the padding once the ring is
 * taken off.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

import java.util.Observable;
import java.util.Observer;

/**
 * Round color swatch for the annotation color tray (a RadioGroup). The dot is drawn as big as the
 * current stroke size, up to the button's size, so it previews the pen; a checked swatch gets a
 * ring. It observes the tool size: an Integer notified by the observable becomes the stroke size.
 */
public class ColorButton extends RadioButton implements Observer {
    private int filledColor;
    private int strokeSize;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorButton(Context context) {
        super(context);
        init();
    }

    public ColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Removes the radio circle so only the dot drawn in onDraw shows.
        setButtonDrawable(null);
        fillPaint.setStyle(Paint.Style.FILL);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(0xFF666666);
        // 2 dp converted to pixels.
        ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public int getFilledColor() {
        return filledColor;
    }

    public void setFilledColor(int color) {
        this.filledColor = color;
        invalidate();
    }

    public int getStrokeSize() {
        return strokeSize;
    }

    public void setStrokeSize(int size) {
        this.strokeSize = size;
        invalidate();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof Integer) {
            setStrokeSize((Integer) data);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float ring = ringPaint.getStrokeWidth();
        // Half the smaller padded side, less the ring width, so the ring drawn below still fits.
        float maxRadius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - ring;
        if (maxRadius <= 0) {
            return;
        }
        float minRadius = Math.min(maxRadius, 3 * getResources().getDisplayMetrics().density);
        // For a 48 px button with no padding at density 2: ring 4, maxRadius 20, minRadius 6. A
        // stroke size of 10 gives radius 10, 2 gives 6, 40 gives 20, and 0 gives the full 20.
        float radius = strokeSize > 0 ? Math.max(minRadius, Math.min(maxRadius, strokeSize)) : maxRadius;
        fillPaint.setColor(filledColor);
        canvas.drawCircle(cx, cy, radius, fillPaint);
        if (isChecked()) {
            // The radius maxRadius + ring/2 centres the stroke, so in the example it covers 20 to
            // 24 px, just inside the button.
            canvas.drawCircle(cx, cy, maxRadius + ring / 2f, ringPaint);
        }
    }
}
