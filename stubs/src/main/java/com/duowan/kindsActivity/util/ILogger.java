// Stand-in for the Kinds logger interface.
package com.duowan.kindsActivity.util;

public interface ILogger {
    void d(String tag, String message);

    void e(String tag, String message);

    void e(String tag, String message, Throwable t);

    void e(String tag, Throwable t);

    void i(String tag, String message);

    void v(String tag, String message);

    void w(String tag, String message);
}
