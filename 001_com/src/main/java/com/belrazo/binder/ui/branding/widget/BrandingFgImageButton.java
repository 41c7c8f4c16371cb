/*
 * Gives a BrandableImageButton the branding foreground color filter as its normal color filter,
 * fetched from OrgBranding on each call. It differs from BrandingImageButton only in asking for
 * the foreground filter instead of the main branding filter.
 */
package com.belrazo.binder.ui.branding.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorFilter;
import android.os.Build;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageButton;

public class BrandingFgImageButton extends BrandableImageButton {

    public BrandingFgImageButton(Context context) {
        super(context);
    }

    public BrandingFgImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingFgImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BrandingFgImageButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        // Nothing is cached in the view, so each call returns OrgBranding's current foreground
        // filter.
        return OrgBranding.getInstance().getBrandingForegroundColorFilter();
    }
}
