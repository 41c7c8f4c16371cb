/*
 * A preference row on layout_preference with an accessory view that can be switched on. Its title
 * is replaced with a branded string when the row is attached.
 */
package com.belrazo.binder.ui.billing;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.OrgBranding;

public class IconTextPreference extends Preference {

    /**
     * False by default, so the accessory stays hidden until setAccessory(true) is called.
     */
    private boolean accessoryVisible;

    public IconTextPreference(Context context, AttributeSet attrs,
                              int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupLayout(context);
    }

    public IconTextPreference(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setupLayout(context);
    }

    public IconTextPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setupLayout(context);
    }

    public IconTextPreference(Context context)
    {
        super(context);
        setupLayout(context);
    }

    @Override
    protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        // Runs on each attach, so the title must already be set, for example from XML, because
        // getTitle() is dereferenced.
        String brandName = OrgBranding.getInstance().getBrandingString(getTitle().toString());
        setTitle(brandName);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // The accessory is optional in the layout; when it is absent, the flag has no effect.
        View view = holder.findViewById(R.id.accessory);
        if(view != null) {
            view.setVisibility(accessoryVisible? View.VISIBLE : View.GONE);
        }
    }

    public void setAccessory(boolean visible) {
        // notifyChanged is called only on a real change, which avoids needless rebinding.
        if(accessoryVisible != visible) {
            accessoryVisible = visible;
            notifyChanged();
        }
    }

    private void setupLayout(Context context)
    {
        super.setLayoutResource(R.layout.layout_preference);
    }
}
