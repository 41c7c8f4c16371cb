/*
 * Replaces the text view's non-empty text with OrgBranding's branded version of that string when
 * the view is attached to a window. Text set later through setText is shown unchanged until the
 * next attach, and attaching again passes the already-replaced text through getBrandingString once
 * more.
 */
package com.belrazo.binder.ui.branding.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrazo.binder.ui.branding.OrgBranding;

public class BrandingTextTextView extends TextView {

    public BrandingTextTextView(Context context) {
        super(context);
    }

    public BrandingTextTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingTextTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BrandingTextTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // TextUtils.isEmpty treats null and zero-length text alike, so both skip the lookup.
        if (!TextUtils.isEmpty(getText())) {
            setText(OrgBranding.getInstance().getBrandingString(getText().toString()));
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }
}
