/*
 * Text view drawn in the meet foreground color: the normal text color and the normal color filter
 * both come from the OrgBranding singleton.
 */
package com.belrazo.binder.ui.branding.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorFilter;
import android.os.Build;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableTextView;

public class MeetFgTextView extends BrandableTextView {
    public MeetFgTextView(Context context) {
        super(context);
    }

    public MeetFgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetFgTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Android views only have the four-argument constructor from API 21, so this overload applies
     * only from that version.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MeetFgTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getNormalTextColor() {
        return OrgBranding.getInstance().getMeetForegroundColor();
    }

    /**
     * Uses the same foreground pair as the text color, so both follow a branding change together.
     */
    @Override
    protected ColorFilter getNormalColorFilter() {
        return OrgBranding.getInstance().getMeetForegroundColorFilter();
    }
}
