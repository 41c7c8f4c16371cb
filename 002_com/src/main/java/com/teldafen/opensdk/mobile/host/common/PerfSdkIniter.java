/*
 * Starts the performance SDK with the host app's version name and a logger, then routes that SDK's
 * background work into the host's YYTaskExecutor. init calls PerfSDK's init before it installs the
 * executor. Every plain execute overload on the anonymous executor ends in the four-argument form,
 * which dispatches the task as an IO task. Queue executors are wrapped so that calls through the
 * SDK's queue interface reach a host queue executor.
 */
package com.teldafen.opensdk.mobile.host.common;

import android.app.Application;

import com.teldafen.opensdk.mobile.host.statistic.hiido.PerfSdkLogImpl;
import com.yy.mobile.perf.PerfSDK;
import com.yy.mobile.perf.executor.IQueueTaskExecutor;
import com.yy.mobile.perf.executor.IYYTaskExecutor;
import com.yy.mobile.perf.executor.PerfTaskExecutor;
import com.yy.mobile.util.VersionUtil;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

public class PerfSdkIniter {
    private static final String TAG = "PerfSdkIniter";
    public static void init(Application app){
        // The version name is read from the app and handed to PerfSDK as the host version, along
        // with a PerfSdkLogImpl for its log output.
        String hostVersion = VersionUtil.getLocalName(app);
        PerfSDK.instance().init(app, "yymand", hostVersion, new PerfSdkLogImpl());
        initExecutor();
    }
    private static void initExecutor(){
        PerfTaskExecutor.setTaskExecutor(new IYYTaskExecutor() {
            @Override
            public IQueueTaskExecutor createAQueueExcuter() {
                // Each call creates a new host queue executor, wrapped in the adapter below.
                return new PerfQueueTaskExecutor(YYTaskExecutor.createAQueueExcuter());
            }

            @Override
            public void execute(Runnable task, long delayMills) {
                // Overloads without a priority pass 10 and a null main-thread callback, so all
                // four end in the same IO dispatch below.
                execute(task, null, delayMills, 10);
            }

            @Override
            public void execute(Runnable task, long delayMills, int priority) {
                execute(task, null, delayMills, priority);
            }

            @Override
            public void execute(Runnable task, Runnable callbackInMainThread, long delayMills) {
                execute(task, callbackInMainThread, delayMills, 10);
            }

            @Override
            public void execute(Runnable task, Runnable callbackInMainThread, long delayMills, int priority) {
                // The priority and the main-thread callback are passed through unchanged, and the
                // task type is always IO.
                YYTaskExecutor.execute(task, callbackInMainThread, delayMills, priority, YYTaskExecutor.TaskType.IO);
            }

            @Override
            public void removeTask(Runnable task) {
                // A null task returns early and never reaches YYTaskExecutor.removeTask.
                if(task == null){
                    return;
                }
                YYTaskExecutor.removeTask(task);
            }
        });
    }

    /**
     * Adapts the host's queue executor, which shares the simple name IQueueTaskExecutor, to the
     * perf SDK's interface. Each method forwards its arguments unchanged to mExecutor.
     */
    private static class PerfQueueTaskExecutor implements IQueueTaskExecutor{
        private com.yy.mobile.util.taskexecutor.IQueueTaskExecutor mExecutor;
        public PerfQueueTaskExecutor(com.yy.mobile.util.taskexecutor.IQueueTaskExecutor executor){
            mExecutor = executor;
        }
        @Override
        public void execute(Runnable task, long delayMills) {
            mExecutor.execute(task, delayMills);
        }

        @Override
        public void execute(Runnable task, long delayMills, int priority) {
            mExecutor.execute(task, delayMills, priority);
        }

        @Override
        public void execute(Runnable task, Runnable callbackInMainThread, long delayMills) {
            mExecutor.execute(task, callbackInMainThread, delayMills);
        }

        @Override
        public void execute(Runnable task, Runnable callbackInMainThread, long delayMills, int priority) {
            mExecutor.execute(task, callbackInMainThread, delayMills, priority);
        }

        @Override
        public void removeTask(Runnable task) {
            mExecutor.removeTask(task);
        }
    }
}
