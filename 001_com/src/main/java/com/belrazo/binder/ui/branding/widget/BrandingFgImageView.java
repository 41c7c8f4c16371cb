/*
 * Gives a BrandableImageView the branding foreground color filter as its normal color filter,
 * mirroring BrandingFgImageButton for image views. The only difference from BrandingImageView is
 * the choice of the foreground filter over the main branding one.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageView;

public class BrandingFgImageView extends BrandableImageView {

    public BrandingFgImageView(Context context) {
        super(context);
    }

    public BrandingFgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingFgImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BrandingFgImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        // Read from OrgBranding on each call rather than stored in a field.
        return OrgBranding.getInstance().getBrandingForegroundColorFilter();
    }
}
