/*
 * Image button tinted with the organization's meet color filter in its normal state. Everything
 * else is left to the base class.
 */
package com.belrazo.binder.ui.branding.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorFilter;
import android.os.Build;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageButton;

public class MeetImageButton extends BrandableImageButton {
    public MeetImageButton(Context context) {
        super(context);
    }

    public MeetImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MeetImageButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * OrgBranding is queried on every call, so the filter follows the current branding and is not
     * fixed when the button is built.
     */
    @Override
    protected ColorFilter getNormalColorFilter() {
        return OrgBranding.getInstance().getMeetColorFilter();
    }
}
