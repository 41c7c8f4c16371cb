// Stand-in for the maker's native-side log (com.belrazo.util.log.internal.Log): a level and a listener that
// receives the messages at or above that level.
package com.belrazo.util.log.internal;

import com.belrazo.util.log.OnLogEventListener;

public final class Log {
    public enum LogLevel {
        NONE, ERROR, WARN, DEBUG
    }

    private static volatile LogLevel sLevel = LogLevel.DEBUG;
    private static volatile OnLogEventListener sListener;

    private Log() {
    }

    public static LogLevel getLogLevel() {
        return sLevel;
    }

    public static void setLogLevel(LogLevel level) {
        sLevel = level == null ? LogLevel.NONE : level;
    }

    public static void setOnLogEventListener(OnLogEventListener listener) {
        sListener = listener;
    }

    public static void d(String tag, String message) {
        OnLogEventListener l = sListener;
        if (l != null && sLevel.ordinal() >= LogLevel.DEBUG.ordinal()) l.onDebug(tag, message);
    }

    public static void w(String tag, String message) {
        OnLogEventListener l = sListener;
        if (l != null && sLevel.ordinal() >= LogLevel.WARN.ordinal()) l.onWarn(tag, message);
    }

    public static void e(String tag, String message) {
        OnLogEventListener l = sListener;
        if (l != null && sLevel.ordinal() >= LogLevel.ERROR.ordinal()) l.onError(tag, message);
    }
}
