/*
 * Row layout that exposes a checked state by handing the Checkable methods to a child CheckBox, so
 * a container that checks Checkable rows drives that box.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.belrazo.binder.R;

public class CheckableBinderListItem extends RelativeLayout implements Checkable {

    private CheckBox checkBox;

    public CheckableBinderListItem(Context context) {
        super(context);
    }

    public CheckableBinderListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableBinderListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must hold a CheckBox with id checkbox; the three Checkable methods
        // dereference this field, so they work only after inflation has finished.
        checkBox = (CheckBox)super.findViewById(R.id.checkbox);
    }

    @Override
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void toggle() {
        checkBox.toggle();
    }
}
