// Stand-in for the PerfSDK executor holder (reporting service, not rebuilt): keeps the executor.
package com.yy.mobile.perf.executor;

public class PerfTaskExecutor {
    private static IYYTaskExecutor taskExecutor;

    public static void setTaskExecutor(IYYTaskExecutor executor) {
        taskExecutor = executor;
    }
}
