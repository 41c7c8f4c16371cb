// Stand-in for the maker's UI-thread handler (com.belrazo.binder.dsjava.HandlerOnUIThread).
// postImmediately runs the task now when called on the main thread, else posts it to the main looper.
package com.belrazo.binder.dsjava;

import android.os.Handler;
import android.os.Looper;

public final class HandlerOnUIThread {
    private static HandlerOnUIThread sInstance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private HandlerOnUIThread() {
    }

    public static synchronized HandlerOnUIThread getInstance() {
        if (sInstance == null) {
            sInstance = new HandlerOnUIThread();
        }
        return sInstance;
    }

    public void postImmediately(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }
}
