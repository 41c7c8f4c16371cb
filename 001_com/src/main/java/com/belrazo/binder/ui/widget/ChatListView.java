/*
 * Chat list that adds equal left and right padding of 10% of its width once that width is above
 * 600 dp converted to pixels, which keeps content narrower on wide screens. The padding is
 * recalculated only when the width differs from the last value seen.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.belrazo.binder.ui.util.UIDevice;

public class ChatListView extends ListView {

    private int lastWidth;

    private int lastHeight;

    /**
     * Static, so all instances share one value; each constructor recomputes it from its own
     * context.
     */
    private static int wideThreshold;

    public ChatListView(Context context) {
        super(context);
        initThreshold(context);

    }

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initThreshold(context);
    }

    public ChatListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initThreshold(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // These sizes come from the previous measure pass, because they are read before
        // super.onMeasure runs; a view not yet measured reports 0.
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        if (lastWidth != w) {
            lastWidth = w;
            int padding = 0;
            if (w > wideThreshold) {
                //padding 10% for wide width
                padding = w * 10 / 100;
            }
            super.setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
        }

        if (lastHeight != h) {
            lastHeight = h;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void initThreshold(Context context) {
        wideThreshold = UIDevice.dip2px(context, 600.0F);
    }
}
