/*
 * Checks the app's start path under Robolectric: the manifest's Application is BinderApplication,
 * the launcher activity is SplashActivity, and with nobody signed in the splash screen finishes
 * and starts LoginActivity, carrying over the launch intent's extras.
 */
package com.belrazo.binder;

import android.app.Application;
import android.content.Intent;

import com.belrazo.binder.ui.app.BinderApplication;
import com.belrazo.binder.ui.login.LoginActivity;
import com.belrazo.binder.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void manifestApplicationStartsAndLauncherSendsSignedOutUserToLogin() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BinderApplication);
        // The SDK lives as long as the test JVM, as it does in an app's process.
        TestSupport.signOut();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        // A marker extra, checked on the started intent to show that the splash screen forwards
        // what it was launched with.
        launch.putExtra("from_test", "kept");

        // setup() takes the activity through create, start and resume, so the splash screen has
        // made its choice before the asserts run.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("kept", next.getStringExtra("from_test"));
    }
}
