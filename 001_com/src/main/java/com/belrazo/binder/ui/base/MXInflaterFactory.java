/*
 * Inflater factory that creates each view through the activity's AppCompat delegate, so AppCompat
 * widget versions are still used. It then passes the text and hint of any TextView, including
 * subclasses such as Button and EditText, through organization branding.
 */
package com.belrazo.binder.ui.base;

import android.content.Context;
import android.support.v4.view.LayoutInflaterFactory;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.ui.branding.OrgBranding;

public class MXInflaterFactory implements LayoutInflaterFactory {

    private AppCompatActivity activity;

    public MXInflaterFactory(AppCompatActivity appCompatActivity) {
        this.activity = appCompatActivity;
    }


    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View v = activity.getDelegate().createView(parent, name, context, attrs);

        return applyBranding(v);
    }

    private View applyBranding(View v) {
        // A view the delegate did not create comes back null and passes through unchanged. Empty
        // text or an empty hint is not branded.
        if (v instanceof TextView) {
            TextView tv = (TextView) v;

            if (!TextUtils.isEmpty(tv.getText())) {
                tv.setText(OrgBranding.getInstance().getBrandingString(tv.getText().toString()));
            }
            if (!TextUtils.isEmpty(tv.getHint())) {
                tv.setHint(OrgBranding.getInstance().getBrandingString(tv.getHint().toString()));
            }
        }

        return v;
    }
}
