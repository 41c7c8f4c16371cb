/*
 * Platform progress bar set to indeterminate by every constructor, so it always shows the looping
 * busy animation instead of a value.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's indeterminate loading spinner.
 */
public class ProgressBar extends android.widget.ProgressBar {

    public ProgressBar(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setIndeterminate(true);
    }
}
