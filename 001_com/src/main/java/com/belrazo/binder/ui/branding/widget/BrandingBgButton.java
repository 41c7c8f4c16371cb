/*
 * Supplies a BrandableBgButton with rounded-rectangle backgrounds in the branding color. The
 * normal one is filled with the branding color, and the pressed one with that color passed through
 * ColorUtils.darker with 0.15. Both use the shared brandable_button_corner radius, and the text
 * color is white in both states.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.utils.ColorUtils;
import com.belrazo.binder.ui.branding.widget.base.BrandableBgButton;

public class BrandingBgButton extends BrandableBgButton {

    public BrandingBgButton(Context context) {
        super(context);
    }

    public BrandingBgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingBgButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BrandingBgButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected Drawable getNormalBgDrawable() {
        // A new drawable is built on every call, so the branding color is read from OrgBranding
        // each time rather than kept in the view.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(OrgBranding.getInstance().getBrandingColor());
        drawable.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return drawable;
    }

    @Override
    protected Drawable getPressedBgDrawalbe() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // Same shape and radius as the normal drawable; only the fill differs, so the pressed look
        // keeps the outline and just shifts color.
        drawable.setColor(ColorUtils.darker(OrgBranding.getInstance().getBrandingColor(), 0.15f));
        drawable.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return drawable;
    }

    @Override
    protected int getNormalFgColor() {
        return Color.WHITE;
    }

    @Override
    protected int getPressedFgColor() {
        return Color.WHITE;
    }
}
