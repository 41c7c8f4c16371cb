/*
 * Button base class that restyles itself each time it is attached to a window. It passes its text
 * through the organization branding lookup, then builds a state selector background and a state
 * text color from the drawables and colors its subclass supplies. Background and text color set
 * earlier in code are replaced at attach time.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;

public abstract class BrandableBgButton extends Button {
    public BrandableBgButton(Context context) {
        super(context);
    }

    public BrandableBgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandableBgButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Needs API 21 for the four-argument super constructor; the annotation only silences lint, so
     * callers must check the version themselves.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BrandableBgButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!TextUtils.isEmpty(getText())) {
            setText(OrgBranding.getInstance().getBrandingString(getText().toString()));
        }
        // setBackground only exists from API 16, so older releases install the same selector
        // through setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(AndroidUtils.selectorBackgroundDrawable(getNormalBgDrawable(), getPressedBgDrawalbe()));
        } else {
            setBackground(AndroidUtils.selectorBackgroundDrawable(getNormalBgDrawable(), getPressedBgDrawalbe()));
        }

        setTextColor(AndroidUtils.selectorText(getContext(), getNormalFgColor(), getPressedFgColor()));
    }

    protected abstract Drawable getNormalBgDrawable();

    protected abstract Drawable getPressedBgDrawalbe();

    protected abstract int getNormalFgColor();

    protected abstract int getPressedFgColor();

}
