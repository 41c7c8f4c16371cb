/*
 * Drives YYOpenSdk.runAsyncInit on Robolectric and checks how the CompleteListener is told:
 * exactly once, on the main looper, with success or failure, including a listener passed after the
 * task has finished. Before each test, AsyncInitTask's static fields mRunningState and mInitFailed
 * are reset by reflection and YYOpenSdk.init runs. awaitResult then drains the task's looper and
 * the main looper before reading the recorder.
 */
package com.teldafen.opensdk.mobile.host.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.os.Looper;

import com.teldafen.opensdk.mobile.yyapi.YYOpenSdk;
import com.yy.mobile.config.BasicConfig;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AsyncInitTaskTest {

    /** The task is a process-wide object; each test starts it from NOT_RUN, as a new process would. */
    @Before
    @SuppressWarnings("unchecked")
    public void resetTask() throws Exception {
        Field state = AsyncInitTask.class.getDeclaredField("mRunningState");
        state.setAccessible(true);
        ((AtomicReference<Object>) state.get(null)).set(AsyncInitTask.RunningState.NOT_RUN);
        Field failed = AsyncInitTask.class.getDeclaredField("mInitFailed");
        failed.setAccessible(true);
        failed.setBoolean(null, false);
        YYOpenSdk.init(RuntimeEnvironment.getApplication(), false);
    }

    @Test
    public void runAsyncInitTellsListenerOnMainThread() throws Exception {
        Recorder listener = new Recorder();

        YYOpenSdk.runAsyncInit(listener);
        awaitResult(listener);

        assertEquals("success", listener.results.get(0));
        assertTrue(listener.onMainThread);
        // The test also expects init to have installed an RxJava error handler and to have locked
        // RxJavaPlugins, so later handler changes are refused.
        assertTrue(RxJavaPlugins.isLockdown());
        assertTrue(RxJavaPlugins.getErrorHandler() != null);
    }

    @Test
    public void listenerSetAfterDoneIsTold() throws Exception {
        Recorder first = new Recorder();
        YYOpenSdk.runAsyncInit(first);
        awaitResult(first);

        Recorder later = new Recorder();
        // Second call after the run has finished: the expected success shows that a late listener
        // still gets the stored result.
        YYOpenSdk.runAsyncInit(later);
        awaitResult(later);

        assertEquals("success", later.results.get(0));
    }

    @Test
    public void failingStepTellsListenerFailed() throws Exception {
        // The test rests on this plain ContextWrapper making an init step fail; the failure is
        // then expected both for this listener and for one passed later.
        BasicConfig.getInstance().setAppContext(new ContextWrapper(RuntimeEnvironment.getApplication()));
        Recorder listener = new Recorder();

        YYOpenSdk.runAsyncInit(listener);
        awaitResult(listener);

        assertEquals("failed", listener.results.get(0));

        Recorder later = new Recorder();
        YYOpenSdk.runAsyncInit(later);
        awaitResult(later);
        assertEquals("failed", later.results.get(0));
    }

    /** The task runs on its own thread, which tells the listener through the main looper: both are idled. */
    private static void awaitResult(Recorder listener) {
        // The task's looper is idled before the main looper, so any result it posts is already
        // queued when the main looper runs.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("AsyncInitHandler") && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one call per runAsyncInit; two would mean the listener was told twice.
        assertEquals(1, listener.results.size());
    }

    private static class Recorder implements YYOpenSdk.CompleteListener {
        final List<String> results = new ArrayList<>();
        boolean onMainThread;

        @Override
        public void onTaskSuccess() {
            // Only success records the calling thread; failure callbacks are not checked for it.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            results.add("success");
        }

        @Override
        public void onTaskFailed() {
            results.add("failed");
        }
    }
}
