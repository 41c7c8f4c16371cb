/*
 * Tints a branded button with the organization's meet color, used both as the normal text color
 * and as the normal color filter. Each value is read from the OrgBranding singleton whenever one
 * of these overrides is called.
 */
package com.belrazo.binder.ui.branding.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorFilter;
import android.os.Build;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableButton;

public class MeetButton extends BrandableButton {
    public MeetButton(Context context) {
        super(context);
    }

    public MeetButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Android views only have the four-argument constructor from API 21, so this overload can only
     * be used on those versions.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MeetButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getNormalTextColor() {
        return OrgBranding.getInstance().getMeetColor();
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return OrgBranding.getInstance().getMeetColorFilter();
    }
}
