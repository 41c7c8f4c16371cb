// Stand-in for the YY mobile CommonPref: the app's common shared preferences.
package com.yy.mobile.util.pref;

import android.content.Context;

import com.yy.mobile.config.BasicConfig;

public class CommonPref {
    private static final CommonPref INSTANCE = new CommonPref();

    public static CommonPref instance() {
        return INSTANCE;
    }

    public int getInt(String key, int defaultValue) {
        return BasicConfig.getInstance().getAppContext()
                .getSharedPreferences("CommonPref", Context.MODE_PRIVATE).getInt(key, defaultValue);
    }
}
