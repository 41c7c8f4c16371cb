/*
 * Image button whose normal tint is the meet foreground color filter from OrgBranding. Only the
 * filter is overridden, so everything else stays with the base class.
 */
package com.belrazo.binder.ui.branding.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorFilter;
import android.os.Build;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageButton;

public class MeetFgImageButton extends BrandableImageButton {
    public MeetFgImageButton(Context context) {
        super(context);
    }

    public MeetFgImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetFgImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MeetFgImageButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The filter is looked up on each call and not stored, so a branding change is picked up the
     * next time the filter is requested.
     */
    @Override
    protected ColorFilter getNormalColorFilter() {
        return OrgBranding.getInstance().getMeetForegroundColorFilter();
    }
}
