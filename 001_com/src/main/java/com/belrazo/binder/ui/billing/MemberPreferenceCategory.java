/*
 * A category header that differs from the platform's PreferenceCategory only in using
 * layout_preference_category. Every constructor applies it, so a header looks the same whether it
 * is created from XML or from code.
 */
package com.belrazo.binder.ui.billing;

import android.content.Context;
import android.support.v7.preference.PreferenceCategory;
import android.util.AttributeSet;

import com.belrazo.binder.R;

/**
 * the layout is at <code>layout_preference_category.xml</code>
 */

public class MemberPreferenceCategory extends PreferenceCategory {

    public MemberPreferenceCategory(Context context, AttributeSet attrs,
                            int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupLayout(context);
    }

    public MemberPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setupLayout(context);
    }

    public MemberPreferenceCategory(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setupLayout(context);
    }

    public MemberPreferenceCategory(Context context)
    {
        super(context);
        setupLayout(context);
    }

    private void setupLayout(Context context)
    {
        // Set before the first bind, since the layout resource determines the view that gets
        // created for the row.
        super.setLayoutResource(R.layout.layout_preference_category);
    }
}
