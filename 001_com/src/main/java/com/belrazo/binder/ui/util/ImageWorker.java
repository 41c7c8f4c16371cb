package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.belrazo.binder.ui.drawable.AsyncDrawable;
import com.belrazo.binder.ui.drawable.RoundedDrawable;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class wraps up completing some arbitrary long running work when loading
 * a bitmap to an ImageView. It handles things like using a memory and disk
 * cache and running the work in a background thread.
 */
public abstract class ImageWorker {
    private static Logger logger = LoggerFactory.getLogger(ImageWorker.class);

    protected Resources mResources;

    private boolean exitTasksEarly = false;
    protected boolean mPauseWork = false;
    private final Object pauseLock = new Object();

    protected ImageWorker(Context context) {
        mResources = context.getResources();
    }

    private SparseArray<Bitmap> pendingBitmaps = new SparseArray<Bitmap>();

    private ImageCache imageCache;

    /**
     * The {@link com.belrazo.binder.ui.util.ImageCache.ImageCacheParams ImageCacheParams}
     * we use to initialize the disk cache
     */
    private ImageCache.ImageCacheParams cacheParams;

    /**
     * Cancels any pending work attached to the provided ImageView.
     * 
     * @param imageView
     */
    public static void cancelWork(ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            bitmapWorkerTask.cancel(true);
        }
    }

    /**
     * Returns true if the current work has been canceled or if there was no work in progress on
     * this image view. Returns false if the work in progress deals with the same data. The work is
     * not stopped in that case.
     */
    public static boolean cancelPotentialWork(Object data, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final Object bitmapData = bitmapWorkerTask.data;
            // A task with no data yet, or different data, is cancelled so the view does not show
            // an old image.
            if (bitmapData == null || !bitmapData.equals(data)) {
                bitmapWorkerTask.cancel(true);
                return true;
            }

            // Same work is already in progress.
            return false;
        }
        // No task associated with the ImageView.
        return true;
    }

    /**
     * Returns the worker task associated with a particular ImageView.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                // The task is found through the drawable on the view; only AsyncDrawable and
                // RoundedDrawable carry one.
                return (BitmapWorkerTask) asyncDrawable.getAsyncTask();
            } else if (drawable instanceof RoundedDrawable) {
                final RoundedDrawable roundedDrawable = (RoundedDrawable) drawable;
                return (BitmapWorkerTask) roundedDrawable.getAsyncTask();
            }
        }
        return null;
    }

    /**
     * Background task that produces a bitmap drawable for an ImageView.
     */
    private class BitmapWorkerTask extends AsyncTask<Object, Void, BitmapDrawable> {

        private Object data;
        private WeakReference<ImageView> imageViewRef;

        /**
         * Background processing.
         */
        @Override
        protected BitmapDrawable doInBackground(Object... params) {
            logger.debug("doInBackground - starting work");

            BitmapDrawable value = null;

            // Stored on the task so cancelPotentialWork can compare it against new requests.
            data = params[0];
            final String dataString = String.valueOf(data);

            Bitmap bitmap = null;

            // Wait while the work is paused, unless this task gets cancelled
            synchronized (pauseLock) {
                // isCancelled() is checked again after each wake-up; handleCancelled calls
                // notifyAll so a cancelled task does not stay blocked.
                while (mPauseWork && !isCancelled()) {
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }

            // This block is empty, so bitmap stays null and the task always returns null.
            if (bitmap == null && !isCancelled() && getAttachedImageView() != null
                    && !exitTasksEarly) {
            }

            if (bitmap != null) {
                // Wrap the bitmap and add it to the cache for future use.
                if (AndroidUtils.isHoneycomb()) {
                    // On pre-Honeycomb devices value stays null, and a null drawable is what gets
                    // added to the cache.
                    value = new BitmapDrawable(mResources, bitmap);
                }
                if (imageCache != null) {
                    imageCache.addBitmapToCache(dataString, value);
                }
                // The size text is passed as a format argument, and "###" has no placeholder, so
                // it is never logged.
                logger.debug("###",
                        String.format("The bitmap of %d bytes added to memory cache",
                                bitmap.getByteCount()));
            }

            return value;
        }

        /**
         * Once the image is processed, associates it to the imageView
         */
        @Override
        protected void onPostExecute(BitmapDrawable value) {
            applyResult(value);
        }

        protected void applyResult(BitmapDrawable value) {
            // If cancel was called on this task or the "exit early" flag is set then we're done
            if (isCancelled() || exitTasksEarly) {
                // Discards the result so a reused or closing view is never given a stale image.
                value = null;
            }

            // Null once the view was collected or given a newer task, which stops the result going
            // to the wrong view.
            final ImageView imageView = getAttachedImageView();
            if (value != null && imageView != null) {
                imageView.setImageDrawable(value);

                if (imageView.getVisibility() != View.VISIBLE) {
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        }

        protected void handleCancelled(BitmapDrawable value) {
            super.onCancelled(value);
            synchronized (pauseLock) {
                pauseLock.notifyAll();
            }
        }

        /**
         * Returns the ImageView associated with this task as long as the ImageView's task still
         * points to this task as well. Returns null otherwise.
         */
        private ImageView getAttachedImageView() {
            final ImageView imageView = imageViewRef.get();
            final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

            if (this == bitmapWorkerTask) {
                return imageView;
            }

            return null;
        }

        @Override
        protected void onCancelled(BitmapDrawable value) {
            handleCancelled(value);
        }
    }

    /**
     * Used to temporarily pause the task
     */
    public void setPauseWork(boolean pauseWork) {
        synchronized (pauseLock) {
            mPauseWork = pauseWork;
            // Waking waiting tasks only when resuming; pausing just lets them block at their next
            // check.
            if (!mPauseWork) {
                pauseLock.notifyAll();
            }
        }
    }

    /**
     * Sets the {@link com.belrazo.binder.ui.util.ImageCache.ImageCacheParams cacheParams} and
     * creates the image cache from them.
     * 
     * @param cacheParams
     */
    public void addImageCache(ImageCache.ImageCacheParams cacheParams) {
        this.cacheParams = cacheParams;
        // Unlike the other overload, the disk cache is not started here.
        imageCache = new ImageCache(this.cacheParams);
    }

    /**
     * Adds a cache to this ImageWorker object
     * 
     * @param context
     * @param diskCacheDirectoryName
     */
    public void addImageCache(Context context, String diskCacheDirectoryName) {
        cacheParams = new ImageCache.ImageCacheParams(context, diskCacheDirectoryName);
        imageCache = new ImageCache(cacheParams);

        // Starts disk cache set-up off the UI thread, since it can do file I/O.
        new CacheAsyncTask().execute(1);
    }

    /**
     * Sets the value in exit tasks early
     * 
     * @param exitTasksEarly
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
        // Resumes paused tasks so they can see the flag and finish early instead of waiting.
        setPauseWork(false);
    }

    /**
     * Gets the image cache.
     * 
     * @return the image cache, or null if none was added or it was closed
     */
    protected ImageCache getImageCache() {
        return imageCache;
    }

    /**
     * Runs a cache operation in the background: 0 clears, 1 initializes the disk cache,
     * 2 flushes and 3 closes the cache.
     */
    protected class CacheAsyncTask extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... params) {
            // Other integers do nothing; a non-Integer argument throws ClassCastException.
            switch ((Integer) params[0]) {
                case 0:
                    clearCacheInternal();
                    break;
                case 1:
                    initDiskCacheInternal();
                    break;
                case 2:
                    flushCacheInternal();
                    break;
                case 3:
                    closeCacheInternal();
                    break;
            }
            return null;
        }
    }

    protected void initDiskCacheInternal() {
        if (imageCache != null) {
            imageCache.initDiskCache();
        }
    }

    protected void clearCacheInternal() {
        if (imageCache != null) {
            imageCache.clearCache();
        }
    }

    protected void flushCacheInternal() {
        if (imageCache != null) {
            imageCache.flush();
        }
    }

    protected void closeCacheInternal() {
        if (imageCache != null) {
            imageCache.close();
            // Clearing the field makes later cache calls no-ops until a new cache is added.
            imageCache = null;
        }
    }

    public void clearCache() {
        new CacheAsyncTask().execute(0);
    }

    public void flushCache() {
        new CacheAsyncTask().execute(2);
    }

    public void closeCache() {
        new CacheAsyncTask().execute(3);
    }
}
