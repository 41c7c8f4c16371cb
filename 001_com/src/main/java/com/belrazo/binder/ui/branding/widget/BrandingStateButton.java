/*
 * Button with two looks switched by explicit calls. activate paints it with the meet foreground
 * color over a state-list background built from bg_meet_button_normal and tinted with the meet
 * color. deactivate returns it to the mxCommon2 text color and the stateful_secondary_button
 * resource. The branded background is built once and reused on later activate calls.
 */
package com.belrazo.binder.ui.branding.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.widget.Button;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.OrgBranding;

public class BrandingStateButton extends Button {
    private StateListDrawable backgroundDrawable;

    public BrandingStateButton(Context context) {
        super(context);
    }

    public BrandingStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingStateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BrandingStateButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void activate() {
        setTextColor(OrgBranding.getInstance().getMeetForegroundColor());
        if (backgroundDrawable == null) {
            backgroundDrawable = createBackgroundDrawable(R.drawable.bg_meet_button_normal);
        }
        super.setBackgroundDrawable(backgroundDrawable);
    }

    public void deactivate() {
        setTextColor(getResources().getColor(R.color.mxCommon2));
        setBackgroundResource(R.drawable.stateful_secondary_button);
    }

    private StateListDrawable createBackgroundDrawable(@DrawableRes int normal) {
        // The resource must inflate to a GradientDrawable, or this cast throws ClassCastException.
        GradientDrawable normalDrawable = (GradientDrawable) getResources().getDrawable(normal);
        normalDrawable.setColor(OrgBranding.getInstance().getMeetColor());
        GradientDrawable pressedDrawable = (GradientDrawable) getResources().getDrawable(normal);
        pressedDrawable.setColor(OrgBranding.getInstance().getMeetColor());
        // Alpha runs from 0 to 255, so 50 leaves the pressed fill at about 20% opacity of the meet
        // color.
        pressedDrawable.setAlpha(50);

        StateListDrawable stateListDrawable = new StateListDrawable();
        // Order matters: StateListDrawable takes the first matching entry, so the
        // pressed-and-enabled entry must come before the enabled-only one, which would otherwise
        // also match pressed buttons. A disabled button matches neither entry.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
        return stateListDrawable;
    }

}
