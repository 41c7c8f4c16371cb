/*
 * Text view for the navigation area. When customization is enabled it uses the navigation
 * foreground color and filter. Otherwise it falls back to the text color from its own layout or
 * theme, or to black. Each constructor captures that fallback once, after the superclass
 * constructor returns.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableTextView;

public class NavFgTextView extends BrandableTextView {
    /**
     * Fallback text color, written only by readTextColorAttr during construction.
     */
    private int originalTextColor;

    public NavFgTextView(Context context) {
        super(context);
        readTextColorAttr(context, null);
    }

    public NavFgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readTextColorAttr(context, attrs);
    }

    public NavFgTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readTextColorAttr(context, attrs);
    }

    public NavFgTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readTextColorAttr(context, attrs);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        if (OrgBranding.getInstance().isNavCustomizeEnabled()) {
            return OrgBranding.getInstance().getNavFgColorFilter();
        } else {
            return null;
        }
    }

    @Override
    protected int getNormalTextColor() {
        if (OrgBranding.getInstance().isNavCustomizeEnabled()) {
            return OrgBranding.getInstance().getNavFgColor();
        } else {
            // With customization off, the layout's own color applies; for example, a view declared
            // with a white textColor stays white.
            return originalTextColor;
        }
    }

    private void readTextColorAttr(Context context, AttributeSet attrs) {
        int[] attrsArray = { android.R.attr.textColor };
        // With null attrs, as from the one-argument constructor, only the theme can supply
        // textColor; if nothing does, black is used.
        TypedArray ta = context.obtainStyledAttributes(attrs, attrsArray);
        this.originalTextColor = ta.getColor(0, Color.BLACK);
        // The color is copied out before recycling, because a recycled TypedArray must not be read
        // again.
        ta.recycle();
    }
}
