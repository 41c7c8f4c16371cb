// Stand-in for the YY mobile NetworkUtils: keeps the application context its checks use.
package com.yy.mobile.util;

import android.content.Context;

public class NetworkUtils {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
