/*
 * Image view that uses the navigation foreground filter only while navigation customization is
 * enabled in OrgBranding.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageView;

public class NavFgImageView extends BrandableImageView {
    public NavFgImageView(Context context) {
        super(context);
    }

    public NavFgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavFgImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NavFgImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        if (OrgBranding.getInstance().isNavCustomizeEnabled()) {
            return OrgBranding.getInstance().getNavFgColorFilter();
        } else {
            return null;
        }
    }
}
