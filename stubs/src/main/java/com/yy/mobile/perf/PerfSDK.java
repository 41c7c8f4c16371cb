// Stand-in for the YY PerfSDK (performance reporting service, not rebuilt): plain.
package com.yy.mobile.perf;

import android.app.Application;

import com.yy.mobile.perf.log.ILog;

public class PerfSDK {
    private static final PerfSDK INSTANCE = new PerfSDK();

    public static PerfSDK instance() {
        return INSTANCE;
    }

    public void init(Application app, String appId, String hostVersion, ILog log) {
    }
}
