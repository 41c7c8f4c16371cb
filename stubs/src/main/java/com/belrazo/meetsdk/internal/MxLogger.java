// Stand-in for the meet SDK's logger: writes to android.util.Log.
package com.belrazo.meetsdk.internal;

import android.util.Log;

public final class MxLogger {
    private MxLogger() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
