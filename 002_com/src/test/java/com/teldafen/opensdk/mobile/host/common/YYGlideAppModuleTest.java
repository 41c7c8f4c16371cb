/*
 * Runs a real Glide bitmap load on Robolectric after YYOpenSdk.init and checks what the app's
 * Glide module sets up: ImageLoader's bitmap pool shared with Glide, loads run on
 * YYTaskExecutorHelper's IO pool, a disk cache folder under the cache dir, and requests kept on
 * views under R.id.yyglide_target_id. The @After teardown drops the Glide singleton so its
 * configuration does not carry into other tests.
 */
package com.teldafen.opensdk.mobile.host.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.teldafen.opensdk.R;
import com.teldafen.opensdk.mobile.yyapi.YYOpenSdk;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.util.taskexecutor.YYTaskExecutorHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

/**
 * The AVIF module's decoder is native code built for Android ABIs only; instrumenting its package
 * lets Robolectric stand in for the native calls (they answer "not AVIF"), so the PNG below falls
 * through to Glide's own decoders as it would on a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.aomedia.avif.android")
public class YYGlideAppModuleTest {

    @After
    public void tearDownGlide() {
        Glide.tearDown();
    }

    @Test
    public void imageLoadRunsWithTheAppModuleOptions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        YYOpenSdk.init(app, false);
        File png = new File(app.getFilesDir(), "red.png");
        // An 8 by 6 image written with the JVM's ImageIO, so no Android encoder is needed to make
        // the source file; the width of 8 is what the decoded bitmap must show.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
        ThreadPoolExecutor io = (ThreadPoolExecutor) YYTaskExecutorHelper.INSTANCE.getIOThreadPool();
        // Count taken before the load, so a rise afterwards shows that Glide ran work on this
        // pool.
        long ioTasksBefore = io.getTaskCount();

        // A one-element array lets the anonymous target hand the bitmap back to the test.
        Bitmap[] loaded = new Bitmap[1];
        Glide.with(app).asBitmap().load(png).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> t) {
                        loaded[0] = resource;
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
        // The load runs on the IO pool, which hands the bitmap to the main looper: the looper waits for
        // that hand-off and runs it.
        for (int i = 0; i < 10 && loaded[0] == null; i++) {
            ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(10_000);
            // Runs whatever the poll let in; the loop stops as soon as the bitmap has arrived,
            // after at most ten rounds.
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(8, loaded[0].getWidth());
        assertEquals(Bitmap.Config.ARGB_8888, loaded[0].getConfig());
        assertSame(ImageLoader.getBitmapPool(), Glide.get(app).getBitmapPool());
        assertTrue(io.getTaskCount() > ioTasksBefore);
        // Glide 4.16 registers components when its registry is first used, by the load above;
        // from then on requests are kept on views under the library module's tag id.
        ImageView view = new ImageView(app);
        // Loaded into a view without waiting; only the request stored on the view is checked.
        Glide.with(app).load(png).into(view);
        assertTrue(view.getTag(R.id.yyglide_target_id) instanceof Request);
        // image_manager_disk_cache is Glide's default internal disk cache folder name; the
        // DiskCacheStrategy.ALL load above writes into it.
        assertTrue(new File(app.getCacheDir(), "image_manager_disk_cache").isDirectory());
    }
}
