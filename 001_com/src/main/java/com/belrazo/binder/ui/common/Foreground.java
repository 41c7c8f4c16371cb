/*
 * Tracks whether the app has an activity in the foreground by receiving resume and pause callbacks
 * for every activity, and tells registered listeners on each change. A pause does not flip the
 * state at once: it schedules a check CHECK_DELAY milliseconds later, and a resume in between
 * cancels it, so moving from one activity of the app to another raises no event. A single instance
 * is registered with the Application on first init; the no-argument get throws until a
 * parameterised init or get has run.
 */
package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Foreground implements Application.ActivityLifecycleCallbacks
{
    private static Logger logger = LoggerFactory.getLogger(Foreground.class);

    /**
     * Milliseconds a pause must last before the app counts as in the background.
     */
    public static final long CHECK_DELAY = 500;

    public interface Listener
    {
        public void onBecameForeground();

        public void onBecameBackground();
    }

    /**
     * Shared instance; init registers it for lifecycle callbacks only when creating it, so
     * repeated calls never register twice.
     */
    private static Foreground instance;

    public static Foreground init(Application application)
    {
        if (instance == null) {
            instance = new Foreground();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static Foreground get(Application application)
    {
        if (instance == null) {
            init(application);
        }
        return instance;
    }

    public static Foreground get(Context ctx)
    {
        if (instance == null) {
            Context appCtx = ctx.getApplicationContext();
            // If the application context is not an Application, init is skipped and the get call
            // below throws.
            if (appCtx instanceof Application) {
                init((Application) appCtx);
            }
        }
        return get();
    }

    public static Foreground get()
    {
        if (instance == null) {
            throw new IllegalStateException(
                    "Foreground is not initialised - invoke at least once with parameterised init/get");
        }
        return instance;
    }

    /**
     * foreground is the reported state; paused records whether the latest callback was a pause and
     * is read by the delayed check.
     */
    private boolean foreground = false, paused = true;
    /**
     * Bound to the Looper of the thread that constructs the instance.
     */
    private Handler handler = new Handler();
    /**
     * Copy-on-write lets listeners be added or removed while a notification loop iterates.
     */
    private List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    /**
     * Last scheduled check, kept so a later resume or pause can cancel it.
     */
    private Runnable backgroundCheck;

    public boolean isForeground()
    {
        return foreground;
    }

    public boolean isBackground()
    {
        return !foreground;
    }

    public void addListener(Listener listener)
    {
        listeners.add(listener);
    }

    public void removeListener(Listener listener)
    {
        listeners.remove(listener);
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        paused = false;
        // Prior state is taken before setting the flag, so listeners hear only of transitions.
        boolean wasBackground = !foreground;
        foreground = true;

        // Cancelling the pending check means a quick pause and resume never reports background.
        if (backgroundCheck != null) {
            handler.removeCallbacks(backgroundCheck);
        }

        if (wasBackground) {
            logger.info("went foreground");
            for (Listener l : listeners) {
                // Each listener runs in its own try, so one throwing does not stop the rest.
                try {
                    l.onBecameForeground();
                } catch (Exception exc) {
                    logger.error("Listener threw exception!", exc);
                }
            }
        } else {
            logger.info("still foreground");
        }
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        paused = true;

        if (backgroundCheck != null) {
            handler.removeCallbacks(backgroundCheck);
        }

        // Example: activity A pauses at 0 ms and schedules a check for 500 ms; B resumes at 100 ms
        // and cancels it, so nothing is reported. With no resume, at 500 ms both flags hold and
        // listeners get onBecameBackground.
        handler.postDelayed(backgroundCheck = new Runnable() {
            @Override
            public void run()
            {
                // Both flags are read again when the check runs, and an app already in the
                // background gets no second event.
                if (foreground && paused) {
                    foreground = false;
                    logger.info("went background");
                    for (Listener l : listeners) {
                        try {
                            l.onBecameBackground();
                        } catch (Exception exc) {
                            logger.error("Listener threw exception!", exc);
                        }
                    }
                } else {
                    logger.info("still foreground");
                }
            }
        }, CHECK_DELAY);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
    }
}
