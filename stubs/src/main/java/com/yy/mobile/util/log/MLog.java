// Stand-in for the YY mobile MLog logger: formats the message and writes it to android.util.Log.
package com.yy.mobile.util.log;

import android.util.Log;

public class MLog {

    public static void verbose(String tag, String format, Object... args) {
        Log.v(tag, format(format, args));
    }

    public static void debug(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void info(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void warn(String tag, String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public static void error(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public static void error(String tag, String format, Throwable t, Object... args) {
        Log.e(tag, format(format, args), t);
    }

    public static void error(String tag, Throwable t) {
        Log.e(tag, "", t);
    }

    private static String format(String format, Object... args) {
        if (format == null) {
            return "null";
        }
        return args == null || args.length == 0 ? format : String.format(format, args);
    }
}
