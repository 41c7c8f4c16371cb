package com.teldafen.opensdk.mobile.host.statistic.hiido;

import com.yy.mobile.perf.log.ILog;
import com.yy.mobile.util.log.MLog;

/**
 * Adapts the perf SDK's ILog interface to MLog, mapping v, d, i, w and e to verbose, debug, info,
 * warn and error. The tag, format and args are passed as given. Among the Throwable overloads,
 * only e forwards the throwable, placing it between the format and the args. The v, d, i and w
 * versions drop it, so their throwables are not passed to MLog.
 */
public class PerfSdkLogImpl implements ILog{
    @Override
    public void v(String tag, String format, Object... args) {
        MLog.verbose(tag, format, args);
    }

    @Override
    public void v(String tag, Throwable throwable, String format, Object... args) {
        MLog.verbose(tag, format, args);
    }

    @Override
    public void d(String tag, String format, Object... args) {
        MLog.debug(tag, format, args);
    }

    @Override
    public void d(String tag, Throwable throwable, String format, Object... args) {
        MLog.debug(tag, format, args);
    }

    @Override
    public void i(String tag, String format, Object... args) {
        MLog.info(tag, format, args);
    }

    @Override
    public void i(String tag, Throwable throwable, String format, Object... args) {
        MLog.info(tag, format, args);
    }

    @Override
    public void w(String tag, String format, Object... args) {
        MLog.warn(tag, format, args);
    }

    @Override
    public void w(String tag, Throwable throwable, String format, Object... args) {
        MLog.warn(tag, format, args);
    }

    @Override
    public void e(String tag, String format, Object... args) {
        MLog.error(tag, format, args);
    }

    @Override
    public void e(String tag, Throwable throwable, String format, Object... args) {
        MLog.error(tag, format, throwable, args);
    }
}
