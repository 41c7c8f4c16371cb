/*
 * Feeds a BrandableButton the organization's branding: its normal text color is the branding color
 * and its normal color filter is the branding color filter. Both are read from OrgBranding on each
 * call rather than stored in the view.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableButton;

public class BrandingButton extends BrandableButton {

    public BrandingButton(Context context) {
        super(context);
    }

    public BrandingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BrandingButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getNormalTextColor() {
        return OrgBranding.getInstance().getBrandingColor();
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        // Only these two normal-state getters are overridden here; the other getters of
        // BrandableButton keep its behavior.
        return OrgBranding.getInstance().getBrandingColorFilter();
    }
}
