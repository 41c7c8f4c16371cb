// Stand-in for the PerfSDK serial task queue interface.
package com.yy.mobile.perf.executor;

public interface IQueueTaskExecutor {
    void execute(Runnable task, long delayMills);

    void execute(Runnable task, long delayMills, int priority);

    void execute(Runnable task, Runnable callbackInMainThread, long delayMills);

    void execute(Runnable task, Runnable callbackInMainThread, long delayMills, int priority);

    void removeTask(Runnable task);
}
