// Stand-in for the maker's native crash catcher (com.belrazo.crash.MXNativeCrashLogger). There is no native
// code here to watch; it only keeps the folder where crash files would be written.
package com.belrazo.crash;

import android.content.Context;

public final class MXNativeCrashLogger {
    private static MXNativeCrashLogger sInstance;
    private final String crashFolder;

    private MXNativeCrashLogger(String crashFolder) {
        this.crashFolder = crashFolder;
    }

    public static synchronized MXNativeCrashLogger getInstance(Context context, String crashFolder) {
        if (sInstance == null) {
            sInstance = new MXNativeCrashLogger(crashFolder);
        }
        return sInstance;
    }

    public String getCrashFolder() {
        return crashFolder;
    }
}
