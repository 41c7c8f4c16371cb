/*
 * Checks on Robolectric that DataCleanManager.cleanApplicationData removes whole folders on
 * mounted external storage: the yymobile tree, yyplugins, the package's folder under
 * YYPushService, the package-named folder and the external cache. A sibling Music folder must
 * survive.
 */
package com.teldafen.opensdk.mobile.host.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class DataCleanManagerTest {

    @Test
    public void cleanApplicationDataDeletesExternalFoldersAndCache() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File ext = Environment.getExternalStorageDirectory();
        File[] dirs = {
                new File(ext, "yymobile/logs"),
                new File(ext, "yyplugins"),
                new File(ext, "YYPushService/" + app.getPackageName()),
                new File(ext, app.getPackageName()),
                app.getExternalCacheDir()};
        for (File dir : dirs) {
            dir.mkdirs();
            // createNewFile must succeed, so every folder really exists and is non-empty before
            // cleaning, and the cleaning has to delete contents too.
            assertTrue(new File(dir, "f.txt").createNewFile());
        }
        File kept = new File(ext, "Music");
        kept.mkdirs();

        DataCleanManager.INSTANCE.cleanApplicationData(app);

        // The parent yymobile folder must go as well, not only its logs child.
        assertFalse(new File(ext, "yymobile").exists());
        for (File dir : dirs) {
            assertFalse(dir.getPath(), dir.exists());
        }
        assertTrue(kept.exists());
    }
}
