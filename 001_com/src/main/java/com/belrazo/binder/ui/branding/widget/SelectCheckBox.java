/*
 * Check box that shows the organization's selected icon when checked and a fixed unchecked icon
 * otherwise. It refreshes the icon when attached to a window and every time setChecked runs. The
 * icon goes into the left compound drawable if one is present; otherwise it goes into the check
 * box's button drawable.
 */
package com.belrazo.binder.ui.branding.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.OrgBranding;

/***
 * 专用于去掉SelectCheckBox默认的图标 ,然后显示OrgBranding对应的图标
 *
 */
public class SelectCheckBox extends CheckBox {
    public SelectCheckBox(Context context) {
        super(context);
    }

    public SelectCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SelectCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshCheckIcon();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        refreshCheckIcon();
    }

    private void refreshCheckIcon() {
        // Index 0 is the left drawable, and its presence decides which slot is swapped. A layout
        // with drawableLeft keeps the icon on the left, and one without uses the button.
        Drawable leftDrawable = getCompoundDrawables()[0];
        if(leftDrawable != null) {
            if(isChecked()) {
                leftDrawable = OrgBranding.getInstance().getSelectedDrawable();
                // Passing null for the other sides clears any top, right or bottom drawables. If
                // the branding drawable here is null, later refreshes take the button branch.
                setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
            } else {
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.member_check_off, 0, 0, 0);
            }
        } else {
            if(isChecked()) {
                setButtonDrawable(OrgBranding.getInstance().getSelectedDrawable());
            } else {
                setButtonDrawable(ContextCompat.getDrawable(getContext(), R.drawable.member_check_off));
            }
        }
    }
}
