/*
 * A WebView that, on each measure pass, compares its current laid-out height with the height it is
 * being offered and passes the result to an optional listener as keyboard visibility.
 */
package com.belrazo.binder.ui.webclip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

public class MXClipWebView extends WebView {

    public MXClipWebView(Context context) {
        super(context);
    }

    public MXClipWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MXClipWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface OnKeyboardVisibilityListener {
        void onVisibilityChange(boolean visible);
    }

    private OnKeyboardVisibilityListener listener;

    public void setListener(OnKeyboardVisibilityListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This runs before super.onMeasure, so getHeight still holds the previous layout's height.
        // An offer smaller than that reports true and any other case reports false. The listener
        // is called on every pass, so it can receive the same value many times in a row.
        int proposedheight = View.MeasureSpec.getSize(heightMeasureSpec);
        final int actualHeight = getHeight();
        if (actualHeight > proposedheight) {
            if (listener != null) {
                listener.onVisibilityChange(true);
            }
        } else {
            if (listener != null) {
                listener.onVisibilityChange(false);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
