/*
 * Text view colored with the organization's meet color: the normal text color and the normal color
 * filter are both read from OrgBranding whenever they are requested.
 */
package com.belrazo.binder.ui.branding.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorFilter;
import android.os.Build;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableTextView;

public class MeetTextView extends BrandableTextView {
    public MeetTextView(Context context) {
        super(context);
    }

    public MeetTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Android views only have the four-argument constructor from API 21, so this overload applies
     * only from that version.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MeetTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Uses the plain meet color, not the foreground variant that the Fg widgets use.
     */
    @Override
    protected int getNormalTextColor() {
        return OrgBranding.getInstance().getMeetColor();
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return OrgBranding.getInstance().getMeetColorFilter();
    }
}
