/*
 * Places an online-presence indicator on the rim of a round avatar and shows or hides it. Both
 * methods override hooks of MXAvatarImageView and act on the inherited mIndicatorView.
 * setOnlineType works from the view's measured size, so its margins depend on measurement having
 * happened.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MXRosterAvatarView extends MXAvatarImageView {

    public MXRosterAvatarView(Context context) {
        super(context);
    }

    public MXRosterAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @java.lang.Override
    protected void setOnlineType() {
        int parent_width = super.getMeasuredWidth();
        int parent_height = super.getMeasuredHeight();
        // The smaller measured side is taken as the avatar diameter, so a non-square view still
        // yields a circle that fits inside it.
        int avatar_size = Math.min(parent_width, parent_height);
        if (mIndicatorView != null) {
            int radius = avatar_size / 2;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mIndicatorView.getLayoutParams();
            // Get the indicator is fixed size?
            Drawable icon = mIndicatorView.getDrawable();
            int radiusIndicator;
            // The drawable's intrinsic width is used as the indicator size when a drawable is set;
            // otherwise the indicator view's measured width is used.
            if (icon != null) {
                radiusIndicator = icon.getIntrinsicWidth() / 2;
            } else {
                radiusIndicator = mIndicatorView.getMeasuredWidth() / 2;
            }
            // Margins from the right and bottom edges put the indicator's centre on the circle at
            // 45 degrees. For a 100 px avatar (radius 50) and a 20 px icon, 50 - (int)35.36 - 10 =
            // 5 px on each side.
            int rightMargin = radius - (int) (radius * Math.cos(Math.PI / 4)) - radiusIndicator;
            int bottomMargin = radius - (int) (radius * Math.sin(Math.PI / 4)) - radiusIndicator;
            params.setMargins(0, 0, rightMargin, bottomMargin);
            mIndicatorView.setLayoutParams(params);
        }
    }

    @java.lang.Override
    public void showPresence(boolean bShow) {
        // Does nothing when the avatar has no indicator view.
        if (mIndicatorView != null)
            mIndicatorView.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }
}
