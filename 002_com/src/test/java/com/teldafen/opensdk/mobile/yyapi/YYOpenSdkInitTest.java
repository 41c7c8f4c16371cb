/*
 * Checks on Robolectric what YYOpenSdk.init does in each kind of process. In the main process it
 * is expected to fill BasicConfig with the app and the debug flag, make the log folder, register a
 * connectivity receiver, raise the calling thread's priority and set the main looper's
 * slow-dispatch threshold to 60 ms. In a process named with ":push" only the log folder is
 * expected.
 */
package com.teldafen.opensdk.mobile.yyapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;

import com.yy.mobile.config.BasicConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class YYOpenSdkInitTest {

    @Test
    public void initInMainProcessRunsEveryStep() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int priorityBefore = Thread.currentThread().getPriority();

        YYOpenSdk.init(app, true);

        BasicConfig config = BasicConfig.getInstance();
        assertSame(app, config.getAppContext());
        assertTrue(config.isDebugPackage());
        assertTrue(new File(config.getLogDirPath()).isDirectory());
        assertTrue(hasConnectivityReceiver(app));
        // The priority stays raised afterwards; only an increase is checked, not a particular
        // value.
        assertTrue(Thread.currentThread().getPriority() > priorityBefore);
        // Looper has no public getter for this field, so it is read by reflection.
        Field threshold = Looper.class.getDeclaredField("mSlowDispatchThresholdMs");
        threshold.setAccessible(true);
        assertEquals(60L, threshold.getLong(Looper.getMainLooper()));
    }

    @Test
    public void initInOtherProcessOnlySetsUpLogging() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo push = new ActivityManager.RunningAppProcessInfo();
        push.processName = app.getPackageName() + ":push";
        push.pid = Process.myPid();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Robolectric's activity manager then reports this pid under the ":push" name, which is
        // how this test makes the process count as other than the main one.
        shadowOf(am).setProcesses(Collections.singletonList(push));
        int priorityBefore = Thread.currentThread().getPriority();

        YYOpenSdk.init(app, false);

        assertTrue(new File(BasicConfig.getInstance().getLogDirPath()).isDirectory());
        assertFalse(hasConnectivityReceiver(app));
        assertEquals(priorityBefore, Thread.currentThread().getPriority());
    }

    private static boolean hasConnectivityReceiver(Application app) {
        // True when any registered receiver matches CONNECTIVITY_ACTION.
        return !shadowOf(app).getReceiversForIntent(
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty();
    }
}
