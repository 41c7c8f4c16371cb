/*
 * Checks that MI2YYChannelIntent, built from channel ids 11 and 22 with a source, an anchor id and
 * one extend entry, starts the LiveTemplateActivity named below through ARouter. The started
 * intent must carry each value under its own extras key. ARouter is readied by hand first.
 */
package com.teldafen.opensdk.mobile.yyapi.channel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MI2YYChannelIntentTest {

    @Test
    public void joinChannelNavigatesToLiveTemplateWithTheChannelBundle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // ARouter compares the app's version name; the library manifest used here has none.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .versionName = "1.0";
        // On a JVM ARouter finds no routes: its scan reads the APK's dex files ("Scan map file in
        // dex files made error", "No mapping files were found"). On a build without dex files the
        // route roots are registered the way ARouter's build plugin does it, LogisticsCenter.register.
        Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
        register.setAccessible(true);
        // Both roots are registered before ARouter.init, so the routes are in place when it
        // initialises.
        register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi");
        register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$Root$$stubs");
        ARouter.init(app);
        // A real, fully set-up activity is the navigation context, so the start shows up as its
        // next started activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        MI2YYChannelIntent.Companion.instance(11L, 22L)
                .source("home")
                .anchorId(33L)
                .addExtendInfo("k", "v")
                .build()
                .joinChannel(activity);
        // Idling runs anything the navigation left on the main looper before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.stubs.live.LiveTemplateActivity", started.getComponent().getClassName());
        Bundle extras = started.getExtras();
        assertEquals(11L, extras.getLong("channel_sid"));
        assertEquals(22L, extras.getLong("channel_ssid"));
        assertEquals("home", extras.getString("channel_from"));
        assertEquals(33L, extras.getLong("channel_anchor_uid"));
        // The extend info travels as one serializable HashMap, not as separate extras.
        assertEquals("v", ((HashMap<?, ?>) extras.getSerializable("channel_mobile_extend_info")).get("k"));
    }
}
