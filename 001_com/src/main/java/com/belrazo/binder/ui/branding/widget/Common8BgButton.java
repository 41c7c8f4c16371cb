/*
 * Supplies a BrandableBgButton with rounded-rectangle backgrounds in the fixed mxCommon8 resource
 * color rather than the branding color. The normal fill is that color and the pressed fill is
 * ColorUtils.darker of it with 0.15, both using the brandable_button_corner radius. Text is black
 * for the normal getter and white for the pressed one.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.utils.ColorUtils;
import com.belrazo.binder.ui.branding.widget.base.BrandableBgButton;

public class Common8BgButton extends BrandableBgButton {

    public Common8BgButton(Context context) {
        super(context);
    }

    public Common8BgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Common8BgButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Common8BgButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected Drawable getNormalBgDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // Same construction as BrandingBgButton except for the color source, so each call yields a
        // new drawable.
        drawable.setColor(ApplicationDelegate.getColor(R.color.mxCommon8));
        drawable.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return drawable;
    }

    @Override
    protected Drawable getPressedBgDrawalbe() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(ColorUtils.darker(ApplicationDelegate.getColor(R.color.mxCommon8), 0.15f));
        drawable.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return drawable;
    }

    @Override
    protected int getNormalFgColor() {
        // Black and white are returned by the normal and pressed foreground getters respectively,
        // whereas BrandingBgButton returns white for both.
        return Color.BLACK;
    }

    @Override
    protected int getPressedFgColor() {
        return Color.WHITE;
    }
}
