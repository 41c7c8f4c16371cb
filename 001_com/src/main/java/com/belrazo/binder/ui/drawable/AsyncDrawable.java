package com.belrazo.binder.ui.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * A custom BitmapDrawable that will be attached to a ImageView.
 * <p>
 * Contains a reference to the actual worker task, so that it can be stopped if
 * a new binding is required, and makes sure that only the last started worker
 * task can bind its result.
 */
public class AsyncDrawable extends BitmapDrawable {
    /**
     * Weak, so this drawable does not keep the worker task alive. getAsyncTask() returns null once
     * the task has been collected.
     */
    private final WeakReference<AsyncTask<Object, Void, BitmapDrawable>> taskReference;

    public AsyncDrawable(Resources res, Bitmap bitmap, AsyncTask<Object, Void, BitmapDrawable> bitmapWorkerTask) {
	super(res, bitmap);
	taskReference = new WeakReference<AsyncTask<Object, Void, BitmapDrawable>>(bitmapWorkerTask);
    }

    public AsyncTask<Object, Void, BitmapDrawable> getAsyncTask() {
	return taskReference.get();
    }
}
