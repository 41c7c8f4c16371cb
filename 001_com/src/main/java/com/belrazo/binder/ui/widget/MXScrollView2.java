/*
 * Vertical ScrollView that stops intercepting a gesture once it has travelled further sideways
 * than up or down, so a horizontally scrolling child can take it. Distances build up from
 * ACTION_DOWN over every move of that gesture.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that can be used with HorizontalScrollView.
 */
public class MXScrollView2 extends ScrollView {
    private float totalDeltaY;
    private float totalDeltaX;

    private float lastTouchX;
    private float lastTouchY;

    public MXScrollView2(Context context, AttributeSet set) {
        super(context, set);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture resets the summed distances and the reference point.
                totalDeltaX = totalDeltaY = 0;

                lastTouchX = ev.getX();
                lastTouchY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float x = ev.getX();
                final float y = ev.getY();

                // Absolute deltas are summed, so back-and-forth jitter still counts toward the
                // gesture's dominant axis.
                totalDeltaX += Math.abs(x - lastTouchX);
                totalDeltaY += Math.abs(y - lastTouchY);

                lastTouchX = x;
                lastTouchY = y;

                // Ties, including no movement at all, fall through to the normal ScrollView
                // intercept logic.
                if (totalDeltaX > totalDeltaY)
                    return false; // Returning false here allows the child view to consume the event.
        }
        return super.onInterceptTouchEvent(ev);
    }
}
