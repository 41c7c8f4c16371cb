// Stand-in for the YY mobile YYTaskExecutor: runs tasks after a delay on the shared IO pool (or on
// a serial queue) and posts their callbacks to the main thread.
package com.yy.mobile.util.taskexecutor;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class YYTaskExecutor {
    private static final ScheduledExecutorService timer =
            Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "YYTaskExecutor-timer");
                    thread.setDaemon(true);
                    return thread;
                }
            });
    private static final Map<Runnable, Future<?>> pending = new ConcurrentHashMap<>();

    public enum TaskType {
        IO
    }

    public static IQueueTaskExecutor createAQueueExcuter() {
        final ExecutorService queue = Executors.newSingleThreadExecutor();
        return new IQueueTaskExecutor() {
            @Override
            public void execute(Runnable task, long delayMills) {
                execute(task, null, delayMills, 0);
            }

            @Override
            public void execute(Runnable task, long delayMills, int priority) {
                execute(task, null, delayMills, priority);
            }

            @Override
            public void execute(Runnable task, Runnable callbackInMainThread, long delayMills) {
                execute(task, callbackInMainThread, delayMills, 0);
            }

            @Override
            public void execute(Runnable task, Runnable callbackInMainThread, long delayMills, int priority) {
                schedule(queue, task, callbackInMainThread, delayMills);
            }

            @Override
            public void removeTask(Runnable task) {
                YYTaskExecutor.removeTask(task);
            }
        };
    }

    public static void execute(Runnable task, Runnable callbackInMainThread, long delayMills,
                               int priority, TaskType type) {
        schedule(YYTaskExecutorHelper.INSTANCE.getIOThreadPool(), task, callbackInMainThread, delayMills);
    }

    public static void removeTask(Runnable task) {
        Future<?> future = pending.remove(task);
        if (future != null) {
            future.cancel(false);
        }
    }

    private static void schedule(final Executor executor, final Runnable task,
                                 final Runnable callbackInMainThread, long delayMills) {
        synchronized (pending) {
            pending.put(task, timer.schedule(new Runnable() {
                @Override
                public void run() {
                    synchronized (pending) {
                        if (pending.remove(task) == null) {
                            return;
                        }
                    }
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            task.run();
                            if (callbackInMainThread != null) {
                                new Handler(Looper.getMainLooper()).post(callbackInMainThread);
                            }
                        }
                    });
                }
            }, Math.max(0, delayMills), TimeUnit.MILLISECONDS));
        }
    }
}
