/*
 * Works like the meet-colored button, but takes the meet foreground color and its matching filter
 * from OrgBranding for the normal text and the normal tint. Both are looked up on each request.
 */
package com.belrazo.binder.ui.branding.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorFilter;
import android.os.Build;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableButton;

public class MeetFgButton extends BrandableButton {
    public MeetFgButton(Context context) {
        super(context);
    }

    public MeetFgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetFgButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MeetFgButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The text color and the filter come from the same foreground pair, so the label and the tint
     * change together when the branding changes.
     */
    @Override
    protected int getNormalTextColor() {
        return OrgBranding.getInstance().getMeetForegroundColor();
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return OrgBranding.getInstance().getMeetForegroundColorFilter();
    }
}
