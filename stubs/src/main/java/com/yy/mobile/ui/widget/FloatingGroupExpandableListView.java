// Stand-in for the YY mobile FloatingGroupExpandableListView; only its reflection helper is used.
package com.yy.mobile.ui.widget;

import java.lang.reflect.Field;

public class FloatingGroupExpandableListView {

    public static class ReflectionUtils {
        /** Sets a declared field, private ones included; failures are logged, not thrown. */
        public static void setFieldValue(Class<?> cls, String fieldName, Object target, Object value) {
            try {
                Field field = cls.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(target, value);
            } catch (Exception e) {
                android.util.Log.e("ReflectionUtils", "setFieldValue " + fieldName, e);
            }
        }
    }
}
