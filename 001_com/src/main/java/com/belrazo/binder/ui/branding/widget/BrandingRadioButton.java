/*
 * Brands a radio button in three ways when it is attached. Its text color switches between a
 * neutral color and the branding color by checked state, and each compound drawable gets the
 * branding filter when checked and the disabled filter when unchecked. Non-empty text is replaced
 * by OrgBranding's branded version of it. setChecked reapplies the text color and the filters so
 * they follow the checked state.
 */
package com.belrazo.binder.ui.branding.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;

public class BrandingRadioButton extends RadioButton {

    /**
     * Built lazily on first use and then reused, so the neutral and branding colors are captured
     * once per view.
     */
    private ColorStateList textColorList;

    public BrandingRadioButton(Context context) {
        super(context);
    }

    public BrandingRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BrandingRadioButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyTextColor();
        applyDrawableFilters();
        if (!TextUtils.isEmpty(getText())) {
            // The text is passed through getBrandingString only here, not in setText, so text set
            // after attachment stays as given until the view is attached again.
            setText(OrgBranding.getInstance().getBrandingString(getText().toString()));
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        applyTextColor();
        applyDrawableFilters();
    }

    private void applyTextColor() {
        if (textColorList == null) {
            textColorList = createTextColorList(ApplicationDelegate.getColor(R.color.clr_slide_text), OrgBranding.getInstance().getBrandingColor());
        }
        super.setTextColor(textColorList);
    }

    private void applyDrawableFilters() {
        // The array holds the left, top, right and bottom drawables; unset slots are null and are
        // skipped below.
        Drawable[] drawables = super.getCompoundDrawables();
        if (drawables == null) {
            return;
        }
        ColorFilter filter = OrgBranding.getInstance().getBrandingColorFilter();
        ColorFilter uncheckedFilter = OrgBranding.getInstance().getDisabledColorFilter();
        if (drawables != null && drawables.length > 0 && drawables[0] != null) {
            drawables[0].setColorFilter(super.isChecked() ? filter : uncheckedFilter);
        }
        if (drawables != null && drawables.length > 1 && drawables[1] != null) {
            drawables[1].setColorFilter(super.isChecked() ? filter : uncheckedFilter);
        }
        if (drawables != null && drawables.length > 2 && drawables[2] != null) {
            drawables[2].setColorFilter(super.isChecked() ? filter : uncheckedFilter);
        }
        if (drawables != null && drawables.length > 3 && drawables[3] != null) {
            drawables[3].setColorFilter(super.isChecked() ? filter : uncheckedFilter);
        }
    }

    private ColorStateList createTextColorList(@ColorInt int normal, @ColorInt int checked) {
        int[] colors = new int[2];
        colors[0] = normal;
        colors[1] = checked;

        int[][] states = new int[2][];
        // A negative attribute id means the state is absent, and ColorStateList picks the first
        // matching entry. For a checked button the first spec fails and the second gives the
        // branding color; for an unchecked one the first spec matches and gives clr_slide_text.
        states[0] = new int[] { -android.R.attr.state_checked };
        states[1] = new int[] { android.R.attr.state_checked };

        ColorStateList colorList = new ColorStateList(states, colors);
        return colorList;
    }
}
