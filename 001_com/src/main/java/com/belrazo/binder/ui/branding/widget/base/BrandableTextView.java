/*
 * TextView base class that styles its text and compound drawables by enabled state and brands its
 * text. On attach and on every setEnabled call it sets the text color, using the subclass color
 * when enabled and the mxCommon4 resource color when disabled. It also applies one color filter to
 * all compound drawables, either the subclass filter or the branding disabled filter. Only
 * attaching rewrites the text through the organization branding lookup; enabling or disabling
 * leaves the text as it is.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.OrgBranding;

public abstract class BrandableTextView extends TextView {
    public BrandableTextView(Context context) {
        super(context);
    }

    public BrandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BrandableTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        updateTextColor();
        updateCompoundDrawables();

        // Runs after coloring; empty or null text is left alone, and any other text is replaced by
        // whatever branding string the lookup returns for it.
        if (!TextUtils.isEmpty(getText())) {
            setText(OrgBranding.getInstance().getBrandingString(getText().toString()));
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateTextColor();
        updateCompoundDrawables();
    }

    private void updateTextColor() {
        if (isEnabled()) {
            setTextColor(getNormalTextColor());
        } else {
            setTextColor(getResources().getColor(R.color.mxCommon4));
        }
    }

    /**
     * The four slots are left, top, right and bottom; empty slots are skipped, and the filter goes
     * onto the drawable objects themselves.
     */
    private void updateCompoundDrawables() {
        Drawable[] drawables = super.getCompoundDrawables();
        if (drawables == null) {
            return;
        }

        ColorFilter filter;
        if (isEnabled()) {
            filter = getNormalColorFilter();
        } else {
            filter = OrgBranding.getInstance().getDisabledColorFilter();
        }

        if (drawables != null && drawables.length > 0 && drawables[0] != null) {
            drawables[0].setColorFilter(filter);
        }
        if (drawables != null && drawables.length > 1 && drawables[1] != null) {
            drawables[1].setColorFilter(filter);
        }
        if (drawables != null && drawables.length > 2 && drawables[2] != null) {
            drawables[2].setColorFilter(filter);
        }
        if (drawables != null && drawables.length > 3 && drawables[3] != null) {
            drawables[3].setColorFilter(filter);
        }
    }

    protected abstract int getNormalTextColor();

    protected abstract ColorFilter getNormalColorFilter();
}
