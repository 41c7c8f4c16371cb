package com.belrazo.binder.ui.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Immutable subclass of BitmapDrawable that is (mostly) aware of Bitmap
 * recycling. These drawables should only be used in cases where the drawable is
 * only being used by a single view at one time.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {
    private static Logger logger = LoggerFactory.getLogger(RecyclingBitmapDrawable.class);

    private boolean displayed;
    private int cacheCount = 0;
    private int displayCount = 0;

    /**
     * {@inheritDoc}
     */
    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
	super(res, bitmap);
    }

    /**
     * Calls must be paired. The counter has no floor, so an extra false drives it below zero,
     * which recycleIfUnused treats as unused.
     */
    public void setIsDisplayed(boolean isDisplayed) {
	synchronized (this) {
	    if (isDisplayed) {
		displayCount++;
		displayed = true;
	    } else {
		displayCount--;
	    }
	}
	// Check to see if recycle() can be called
	recycleIfUnused();
    }

    public void setIsCached(boolean isCached) {
	synchronized (this) {
	    if (isCached) {
		cacheCount++;
	    } else {
		cacheCount--;
	    }
	}
	// Check to see if recycle() can be called
	recycleIfUnused();
    }

    private synchronized void recycleIfUnused() {
	// Recycles only after the drawable has been displayed once, so a bitmap cached and evicted
	// before ever showing is kept. The recycled check prevents recycling twice.
	if (cacheCount <= 0 && displayCount <= 0 && displayed && hasValidBitmap()) {
	    logger.debug("CountingBitmapDrawable", "No longer being used or cached so recycling. " + toString());
	    getBitmap().recycle();
	}
    }

    private synchronized boolean hasValidBitmap() {
	Bitmap bitmap = getBitmap();
	return bitmap != null && !bitmap.isRecycled();
    }
}
