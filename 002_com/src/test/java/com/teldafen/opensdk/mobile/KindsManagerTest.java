/*
 * Checks on Robolectric that KindsManager.ABStorage writes booleans and ints to the
 * "Kind_Settings_Sp" preferences and reads strings from the "yyabtest_config" file. YYOpenSdk.init
 * runs first, and the string file is seeded with commit() so the values are on disk before the
 * storage is created.
 */
package com.teldafen.opensdk.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.teldafen.opensdk.mobile.yyapi.YYOpenSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KindsManagerTest {

    @Test
    public void abStorageKeepsNumbersInPrefsAndStringsFromAbConfig() {
        Application app = RuntimeEnvironment.getApplication();
        YYOpenSdk.init(app, false);
        SharedPreferences abConfig = app.getSharedPreferences("yyabtest_config", Context.MODE_PRIVATE);
        abConfig.edit().putString("banner", "blue").putString("empty", "").commit();
        KindsManager.ABStorage storage = new KindsManager.ABStorage();

        storage.putBoolean("night", true);
        storage.putInt("tabs", 3);
        String banner = storage.getString("banner", "red");
        // The file changes after the first read; the assertions below still expect "blue", so the
        // storage must keep the first value it read.
        abConfig.edit().putString("banner", "green").commit();

        SharedPreferences kinds = app.getSharedPreferences("Kind_Settings_Sp", Context.MODE_PRIVATE);
        assertTrue(kinds.getBoolean("night", false));
        assertEquals(3, kinds.getInt("tabs", 0));
        assertTrue(storage.getBoolean("night", false));
        assertEquals(3, storage.getInt("tabs", 0));
        assertEquals("blue", banner);
        assertEquals("blue", storage.getString("banner", "red"));
        // An empty stored string gives the default, just as a missing key does.
        assertEquals("red", storage.getString("empty", "red"));
        assertEquals("red", storage.getString("missing", "red"));
    }
}
