// Stand-in for the PerfSDK log interface.
package com.yy.mobile.perf.log;

public interface ILog {
    void v(String tag, String format, Object... args);

    void v(String tag, Throwable throwable, String format, Object... args);

    void d(String tag, String format, Object... args);

    void d(String tag, Throwable throwable, String format, Object... args);

    void i(String tag, String format, Object... args);

    void i(String tag, Throwable throwable, String format, Object... args);

    void w(String tag, String format, Object... args);

    void w(String tag, Throwable throwable, String format, Object... args);

    void e(String tag, String format, Object... args);

    void e(String tag, Throwable throwable, String format, Object... args);
}
