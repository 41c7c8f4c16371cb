/*
 * Shows text as a badge tinted with the organization's branding color: when the view is attached
 * it sets the text to white and recolors its existing background with the branding color read from
 * OrgBranding.
 */
package com.belrazo.binder.ui.branding.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrazo.binder.ui.branding.OrgBranding;

public class BrandingBadgeTextView extends TextView {

    public BrandingBadgeTextView(Context context) {
        super(context);
    }

    public BrandingBadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingBadgeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BrandingBadgeTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        setTextColor(Color.WHITE);
        // The background must already be a GradientDrawable; any other drawable type throws
        // ClassCastException on this cast, and a missing background fails on the next line.
        GradientDrawable myGrad = (GradientDrawable)getBackground();
        myGrad.setColor(OrgBranding.getInstance().getBrandingColor());
    }
}
