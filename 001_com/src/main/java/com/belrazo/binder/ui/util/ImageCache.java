/*
 * Caches images by string key in memory and as files on disk. The memory level is an LruCache
 * sized in kilobytes. The disk level is a folder that exists only after initDiskCache succeeds and
 * is dropped again by close. addBitmapToCache writes to both levels and clearCache empties both.
 * The folder reference is read and written under the object lock.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A two-level image cache: decoded images in memory (bounded by size, least recently used go
 * first) and PNG files in a folder of the app's cache directory.
 */
public class ImageCache {
    private final ImageCacheParams params;
    /**
     * Sized in kilobytes; sizeOf reports each entry in the same unit.
     */
    private LruCache<String, BitmapDrawable> memoryCache;
    /**
     * Null until initDiskCache and after close; while null, adds go to memory only.
     */
    private File diskCacheDir;

    /**
     * Where and how much to cache: the disk folder's name, and the memory cache's size in
     * kilobytes (an eighth of the heap by default).
     */
    public static class ImageCacheParams {
        public File diskCacheDir;
        /**
         * maxMemory in bytes over 1024 gives kilobytes, then an eighth: with a 256 MB heap, 262144
         * / 8 = 32768 KB.
         */
        public int memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
        public int compressQuality = 100;

        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
            diskCacheDir = new File(context.getCacheDir(), diskCacheDirectoryName);
        }
    }

    public ImageCache(ImageCacheParams params) {
        this.params = params;
        memoryCache = new LruCache<String, BitmapDrawable>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                Bitmap bitmap = value.getBitmap();
                // A 1000 x 750 ARGB_8888 bitmap is 3,000,000 bytes, so 2929 KB. The floor of 1
                // makes every entry count against the limit.
                return bitmap == null ? 1 : Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    /**
     * Makes the disk folder; until then images are kept in memory only.
     */
    public synchronized void initDiskCache() {
        File dir = params.diskCacheDir;
        // An existing folder is reused; if it cannot be made, the disk level stays off.
        if (dir != null && (dir.isDirectory() || dir.mkdirs())) {
            diskCacheDir = dir;
        }
    }

    public void addBitmapToCache(String data, BitmapDrawable value) {
        if (data == null || value == null) {
            return;
        }
        memoryCache.put(data, value);
        File dir;
        // Only the field read is locked; the file write below runs outside the lock.
        synchronized (this) {
            dir = diskCacheDir;
        }
        Bitmap bitmap = value.getBitmap();
        if (dir == null || bitmap == null) {
            return;
        }
        // The file is named by the key's hash code as a decimal number.
        File file = new File(dir, String.valueOf(data.hashCode()));
        if (file.exists()) {
            // An existing file is kept, so the first image stored for a key stays on disk.
            return;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(params.compressFormat, params.compressQuality, out);
        } catch (IOException e) {
            // Removes a partly written file after a write error.
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Empties the memory cache and deletes the cached files.
     */
    public synchronized void clearCache() {
        memoryCache.evictAll();
        if (diskCacheDir != null) {
            // The folder itself stays, so later adds keep writing to it.
            File[] files = diskCacheDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Files are written as images are added, so there is nothing left to write.
     */
    public void flush() {
    }

    public synchronized void close() {
        memoryCache.evictAll();
        // Turns the disk level off until initDiskCache is called again.
        diskCacheDir = null;
    }
}
