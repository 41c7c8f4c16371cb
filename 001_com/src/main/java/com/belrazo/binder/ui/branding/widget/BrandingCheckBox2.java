/*
 * Sets or clears a branding color filter on the check box's button drawable, which is reached by
 * reflection through CompoundButton's private mButtonDrawable field. This happens when the view is
 * attached and after each setChecked call.
 */
package com.belrazo.binder.ui.branding.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.belrazo.binder.ui.branding.OrgBranding;

import java.lang.reflect.Field;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// If enabled and checked then apply branding color
// Otherwise, clear the color filter
public class BrandingCheckBox2 extends CheckBox {
    private static final Logger logger = LoggerFactory.getLogger(BrandingCheckBox2.class);

    public BrandingCheckBox2(Context context) {
        super(context);
    }

    public BrandingCheckBox2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingCheckBox2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BrandingCheckBox2(Context context, AttributeSet attrs, int defStyleAttr,
                             int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyBrandingFilter();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        applyBrandingFilter();
    }

    private void applyBrandingFilter() {
        try {
            Field field = findField(CompoundButton.class, "mButtonDrawable");
            field.setAccessible(true);
            // field.get can throw IllegalAccessException, which is caught below and only logged,
            // leaving the drawable's previous filter in place.
            Drawable drawable = (Drawable) field.get(this);
            if (drawable != null) {
                // BrandingCheckBox clears on !isEnabled() || isChecked(), while this clears on an
                // unchecked box, so the two classes tint opposite checked states. Toggling enabled
                // alone does not re-run this.
                if (!isEnabled() || !isChecked()) {
                    drawable.setColorFilter(null);
                } else {
                    drawable.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                }
            }
        } catch (IllegalAccessException e) {
            logger.error("refresh called with: ", e);
        }
    }

    /**
     * Climbs from the given class through each superclass because getDeclaredField ignores
     * inherited fields. The RuntimeException thrown when no class declares the name is not caught
     * by applyBrandingFilter and reaches the caller.
     */
    private Field findField(Class<?> clazz, String fieldName) {
        Class<?> tmpClass = clazz;
        do {
            try {
                Field f = tmpClass.getDeclaredField(fieldName);
                return f;
            } catch (NoSuchFieldException e) {
                // ignore and search next
            }
        } while ((tmpClass = tmpClass.getSuperclass()) != null);

        throw new RuntimeException("Field '" + fieldName + "' not found on class " + clazz);
    }
}
