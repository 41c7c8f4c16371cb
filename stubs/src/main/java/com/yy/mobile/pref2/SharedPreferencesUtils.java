// Stand-in for the YY mobile SharedPreferencesUtils: opens a preferences file of the context.
package com.yy.mobile.pref2;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }
}
