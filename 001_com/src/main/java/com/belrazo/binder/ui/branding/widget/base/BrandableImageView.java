/*
 * ImageView base class that tints its image with the subclass's color filter while enabled and
 * with the branding-wide disabled filter while disabled. Attaching to a window and each setEnabled
 * call both re-run the choice, so the tint follows the state for the life of the view.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belrazo.binder.ui.branding.OrgBranding;

public abstract class BrandableImageView extends ImageView {
    public BrandableImageView(Context context) {
        super(context);
    }

    public BrandableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BrandableImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        updateColorFilter();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The state is stored first so that updateColorFilter, which reads isEnabled, picks the
        // filter for the new value rather than the old one.
        super.setEnabled(enabled);

        updateColorFilter();
    }

    protected abstract ColorFilter getNormalColorFilter();

    private void updateColorFilter() {
        if (isEnabled()) {
            setColorFilter(getNormalColorFilter());
        } else {
            setColorFilter(OrgBranding.getInstance().getDisabledColorFilter());
        }
    }
}
