/*
 * Resources built on the same assets, display metrics and configuration as the original. getString
 * and getText results pass through organization branding, and getOrigString gives the unbranded
 * text.
 */
package com.belrazo.binder.ui.base;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belrazo.binder.ui.branding.OrgBranding;

public class MXResources extends Resources {

    public MXResources(Resources orig) {
        super(orig.getAssets(), orig.getDisplayMetrics(), orig.getConfiguration());
    }

    public String getOrigString(int id) throws NotFoundException {
        // super.getText skips this class's branded getText override, so the text comes straight
        // from the resources.
        CharSequence res = super.getText(id);
        if (res != null) {
            return res.toString();
        }
        throw new NotFoundException("String resource ID #0x"
                + Integer.toHexString(id));
    }

    @Override
    @NonNull
    public String getString(int id) throws NotFoundException {
        return OrgBranding.getInstance().getBrandingString(super.getString(id));
    }

    @Override
    @NonNull
    public String getString(int id, Object... formatArgs) throws NotFoundException {
        return OrgBranding.getInstance().getBrandingString(super.getString(id, formatArgs));
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        CharSequence originalText = super.getText(id);
        // Null or empty text is returned as is. Otherwise the result is a plain branded String, so
        // any styling spans in the resource are dropped.
        if (TextUtils.isEmpty(originalText)) {
            return originalText;
        }

        return OrgBranding.getInstance().getBrandingString(originalText.toString());
    }

    @Override
    public CharSequence getText(int id, CharSequence def) {
        // For a missing id, def comes back from super and is branded too when it is not empty.
        CharSequence originalText = super.getText(id, def);
        if (TextUtils.isEmpty(originalText)) {
            return originalText;
        }

        return OrgBranding.getInstance().getBrandingString(originalText.toString());
    }
}
