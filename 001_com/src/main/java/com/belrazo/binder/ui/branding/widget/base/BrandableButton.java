/*
 * Button base class that, on attach to a window, applies its subclass's normal text color and
 * tints each compound drawable with the subclass's color filter. It then swaps its text for the
 * organization branding string keyed by that text. Color and tint are set only at attach, and
 * enabled state is never consulted, so disabling the button changes neither.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.belrazo.binder.ui.branding.OrgBranding;

public abstract class BrandableButton extends Button {
    public BrandableButton(Context context) {
        super(context);
    }

    public BrandableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BrandableButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Coloring runs before the text swap; empty or null text skips the branding lookup
        // entirely.
        refreshTextColor();
        if (!TextUtils.isEmpty(getText())) {
            setText(OrgBranding.getInstance().getBrandingString(getText().toString()));
        }

    }

    private void refreshTextColor() {
        setTextColor(getNormalTextColor());
        tintCompoundDrawables();
    }

    /**
     * getCompoundDrawables returns four slots in the order left, top, right, bottom; each non-null
     * slot gets the same filter and empty slots are skipped. The filter is set on the drawable
     * objects themselves, so anything else drawing those same instances is tinted too.
     */
    private void tintCompoundDrawables() {
        Drawable[] drawables = super.getCompoundDrawables();
        if (drawables == null) {
            return;
        }

        ColorFilter filter = getNormalColorFilter();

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
