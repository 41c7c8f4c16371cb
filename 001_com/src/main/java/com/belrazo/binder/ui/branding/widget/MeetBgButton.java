/*
 * Builds the button's backgrounds from the organization's meet color. The normal state is a flat
 * rounded rectangle in that color, the pressed state is the same shape in a darker shade, and the
 * foreground is white in both states. Each drawable is created new on every call, so the color is
 * read from OrgBranding at that moment and not cached.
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

public class MeetBgButton extends BrandableBgButton {
    public MeetBgButton(Context context) {
        super(context);
    }

    public MeetBgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetBgButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MeetBgButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected Drawable getNormalBgDrawable() {
        // The corner radius comes from a dimension resource that getDimension has already
        // converted to pixels. The pressed drawable uses the same radius, so both states have the
        // same outline.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(OrgBranding.getInstance().getMeetColor());
        drawable.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return drawable;
    }

    @Override
    protected Drawable getPressedBgDrawalbe() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // ColorUtils darkens the meet color with a factor of 0.15, so a press shows against the
        // normal color.
        drawable.setColor(ColorUtils.darker(OrgBranding.getInstance().getMeetColor(), 0.15f));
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
