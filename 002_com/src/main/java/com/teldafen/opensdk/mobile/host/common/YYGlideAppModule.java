/*
 * Configures Glide for the app. Loading work runs on the host's IO thread pool, and the bitmap
 * pool and memory cache come from ImageLoader. The disk cache lives in internal storage, and
 * decodes default to ARGB_8888 without hardware bitmaps. The OkHttp integration module is
 * excluded, and registerComponents adds no components.
 */
package com.teldafen.opensdk.mobile.host.common;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.Excludes;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpLibraryGlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.executor.GlideExecutor;
import com.bumptech.glide.load.engine.executor.GlideExecutorHelper;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.util.DontProguardClass;
import com.yy.mobile.util.taskexecutor.YYTaskExecutorHelper;

@GlideModule
@DontProguardClass
@Excludes({OkHttpLibraryGlideModule.class})
public class YYGlideAppModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {

    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        // One GlideExecutor wraps the IO pool and serves as the source, disk-cache and animation
        // executor, so all three share the same threads.
        GlideExecutor glideExecutor = GlideExecutorHelper.newGlideExecutor(YYTaskExecutorHelper.INSTANCE.getIOThreadPool());
        builder.setSourceExecutor(glideExecutor);
        builder.setDiskCacheExecutor(glideExecutor);
        builder.setAnimationExecutor(glideExecutor);

        // The bitmap pool and memory cache are shared with ImageLoader instead of being sized
        // here.
        builder.setBitmapPool(ImageLoader.getBitmapPool());

        builder.setMemoryCache(ImageLoader.getResourceCache());

        // The size cap is 200 * 1024 * 1024 = 209,715,200 bytes, which is 200 MiB.
        InternalCacheDiskCacheFactory internalCacheDiskCacheFactory = new InternalCacheDiskCacheFactory(context, 200L * 1024 * 1024);
        builder.setDiskCache(internalCacheDiskCacheFactory);

        // These defaults apply to each request unless that request sets its own options.
        builder.setDefaultRequestOptions(
                new RequestOptions()
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .disallowHardwareConfig());
    }
}
