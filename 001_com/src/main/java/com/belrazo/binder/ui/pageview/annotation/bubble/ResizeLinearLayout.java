/*
 * A LinearLayout that passes every size change to one optional listener, so a screen can react
 * when the layout grows or shrinks. The caller sets the listener with setOnResizeListener, and the
 * view then calls it from onSizeChanged.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that reports its size changes, which the bubble editors use to tell when the soft
 * keyboard opens or closes.
 */
public class ResizeLinearLayout extends LinearLayout {

    public interface OnResizeListener {
        void OnResize(int w, int h, int oldw, int oldh);
    }

    /**
     * Holds one listener at most: setting a new one replaces the old, and null turns the callbacks
     * off.
     */
    private OnResizeListener onResizeListener;

    public ResizeLinearLayout(Context context) {
        super(context);
    }

    public ResizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnResizeListener(OnResizeListener listener) {
        this.onResizeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass runs first, so the layout has handled its new size before the listener
        // hears of it.
        super.onSizeChanged(w, h, oldw, oldh);
        if (onResizeListener != null) {
            // The listener gets the new width and height and then the old ones, in the order
            // onSizeChanged received them.
            onResizeListener.OnResize(w, h, oldw, oldh);
        }
    }
}
