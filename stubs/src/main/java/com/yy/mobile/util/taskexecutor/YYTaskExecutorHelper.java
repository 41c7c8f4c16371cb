// Stand-in for the YY mobile YYTaskExecutorHelper: owns the app's shared IO thread pool.
package com.yy.mobile.util.taskexecutor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class YYTaskExecutorHelper {
    public static final YYTaskExecutorHelper INSTANCE = new YYTaskExecutorHelper();

    private final ExecutorService ioThreadPool;

    private YYTaskExecutorHelper() {
        int threads = Math.max(4, Runtime.getRuntime().availableProcessors() * 2);
        final AtomicInteger count = new AtomicInteger();
        ThreadPoolExecutor pool = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "YYTaskExecutor-IO-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
        pool.allowCoreThreadTimeOut(true);
        ioThreadPool = pool;
    }

    public ExecutorService getIOThreadPool() {
        return ioThreadPool;
    }
}
