/*
 * ImageButton base class that keeps its image color filter in step with its enabled state. While
 * enabled it uses the subclass's filter, and otherwise the shared disabled filter from the
 * organization branding. The filter is recomputed on attach and on every setEnabled call, so
 * toggling the button later re-tints it without further work.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.belrazo.binder.ui.branding.OrgBranding;

public abstract class BrandableImageButton extends ImageButton {
    public BrandableImageButton(Context context) {
        super(context);
    }

    public BrandableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandableImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BrandableImageButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        updateColorFilter();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateColorFilter();
    }

    protected abstract ColorFilter getNormalColorFilter();

    /**
     * Reads isEnabled after super.setEnabled has stored the new state, so the chosen filter
     * matches the latest value.
     */
    private void updateColorFilter() {
        if (isEnabled()) {
            setColorFilter(getNormalColorFilter());
        } else {
            setColorFilter(OrgBranding.getInstance().getDisabledColorFilter());
        }
    }

}
