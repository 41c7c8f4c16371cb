/*
 * Tints the check box's button drawable with the branding color filter while the box is enabled
 * and unchecked, and clears the tint otherwise. The drawable is reached by reflection through
 * CompoundButton's private mButtonDrawable field. The tint is reapplied when the view is attached
 * and after every setChecked call.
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

public class BrandingCheckBox extends CheckBox {
    private static final Logger logger = LoggerFactory.getLogger(BrandingCheckBox.class);

    public BrandingCheckBox(Context context) {
        super(context);
    }

    public BrandingCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BrandingCheckBox(Context context, AttributeSet attrs, int defStyleAttr,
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
            Drawable drawable = (Drawable) field.get(this);
            if (drawable != null) {
                // Enabled and unchecked gets the branding filter; disabled, whether checked or
                // not, or enabled and checked gets null. isEnabled is read only here, so changing
                // the enabled state alone does not re-tint until the next attach or setChecked.
                if (!isEnabled() || isChecked()) {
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
     * getDeclaredField sees only fields declared on that exact class, so the loop walks up from
     * CompoundButton through each superclass. If no class declares the name, a RuntimeException is
     * thrown, and applyBrandingFilter does not catch it.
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
