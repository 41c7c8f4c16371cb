// Stand-in for the YY mobile ImageLoader: owns the bitmap pool and memory cache it shares with
// Glide, sized by Glide's MemorySizeCalculator for this device.
package com.yy.mobile.imageloader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemoryCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.yy.mobile.config.BasicConfig;

public class ImageLoader {
    private static BitmapPool bitmapPool;
    private static MemoryCache resourceCache;

    public static synchronized BitmapPool getBitmapPool() {
        if (bitmapPool == null) {
            bitmapPool = new LruBitmapPool(sizes().getBitmapPoolSize());
        }
        return bitmapPool;
    }

    public static synchronized MemoryCache getResourceCache() {
        if (resourceCache == null) {
            resourceCache = new LruResourceCache(sizes().getMemoryCacheSize());
        }
        return resourceCache;
    }

    private static MemorySizeCalculator sizes() {
        return new MemorySizeCalculator.Builder(BasicConfig.getInstance().getAppContext()).build();
    }
}
