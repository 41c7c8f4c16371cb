/*
 * Colors a SwitchCompat with the branding: when checked, the thumb gets the branding color filter
 * and the track the lighter branding filter, and when unchecked both filters are cleared. The
 * filters are applied on attach and after each setChecked call.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;

public class BrandingSwitch extends SwitchCompat {

    public BrandingSwitch(Context context) {
        super(context);
    }

    public BrandingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyBrandingFilter();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        applyBrandingFilter();
    }

    private void applyBrandingFilter() {
        // Each drawable is null-checked separately, so a switch with only a thumb or only a track
        // is still tinted. getThumbDrawable and getTrackDrawable are called again inside each
        // branch rather than stored.
        if (isChecked()) {
            if (getThumbDrawable() != null) {
                getThumbDrawable().setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
            }
            if (getTrackDrawable() != null) {
                getTrackDrawable().setColorFilter(OrgBranding.getInstance().getLightBrandingColorFilter());
            }
        } else {
            if (getThumbDrawable() != null) {
                getThumbDrawable().setColorFilter(null);
            }
            if (getTrackDrawable() != null) {
                getTrackDrawable().setColorFilter(null);
            }
        }
    }
}
