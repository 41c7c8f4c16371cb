// Stand-in for the PerfSDK task executor interface.
package com.yy.mobile.perf.executor;

public interface IYYTaskExecutor {
    IQueueTaskExecutor createAQueueExcuter();

    void execute(Runnable task, long delayMills);

    void execute(Runnable task, long delayMills, int priority);

    void execute(Runnable task, Runnable callbackInMainThread, long delayMills);

    void execute(Runnable task, Runnable callbackInMainThread, long delayMills, int priority);

    void removeTask(Runnable task);
}
