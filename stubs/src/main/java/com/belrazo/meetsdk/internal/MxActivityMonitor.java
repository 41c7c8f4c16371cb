// Stand-in for the meet SDK's activity monitor: follows the application's activities and reports the
// top activity and foreground/background changes.
package com.belrazo.meetsdk.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class MxActivityMonitor implements Application.ActivityLifecycleCallbacks {

    public interface OnActivityChangeListener {
        void onActivityChanged(boolean isBackground, Activity topActivity);

        void onAppStateChanged(boolean isBackground, Activity topActivity);
    }

    private static final MxActivityMonitor instance = new MxActivityMonitor();

    private Application application;
    private OnActivityChangeListener listener;
    private Activity topActivity;
    private int startedCount;

    public static MxActivityMonitor getInstance() {
        return instance;
    }

    public synchronized void initialize(Application app) {
        if (application == app) {
            return;
        }
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
        }
        application = app;
        if (app != null) {
            app.registerActivityLifecycleCallbacks(this);
        }
    }

    public void setOnActivityChangeListener(OnActivityChangeListener l) {
        listener = l;
    }

    private boolean isBackground() {
        return startedCount <= 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (startedCount == 1 && listener != null) {
            listener.onAppStateChanged(false, activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = activity;
        if (listener != null) {
            listener.onActivityChanged(isBackground(), activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        if (startedCount == 0 && listener != null) {
            listener.onAppStateChanged(true, topActivity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (topActivity == activity) {
            topActivity = null;
        }
    }
}
