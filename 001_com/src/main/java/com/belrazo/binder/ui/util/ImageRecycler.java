/*
 * Releases image memory. It recycles single bitmaps, strips drawables from views, and keeps a
 * registry of row views per adapter so all of one adapter's rows can be stripped at once. The
 * registry is a static map guarded by the class lock.
 */
package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Frees images: bitmaps that are no longer needed, and the images of the rows an adapter made,
 * which the adapter registers as it makes them and which are freed together when the list goes.
 */
public class ImageRecycler {
    /**
     * Adapters are weak keys, so an adapter no longer used elsewhere drops out together with its
     * list. The views are weak references too, so the registry keeps no row alive.
     */
    private static final Map<Object, List<WeakReference<View>>> adapterViews = new WeakHashMap<>();

    public static void recycle(Bitmap bitmap) {
        // Bitmaps that are already recycled are skipped.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Takes the images off the view (an image view, or the image views inside it). The bitmaps
     * themselves are left alone, since an image cache may still hold them.
     */
    public static void recycle(View view) {
        AndroidUtils.unbindDrawables(view);
    }

    public static synchronized void addAdapterView(Object adapter, View view) {
        if (adapter == null || view == null) {
            return;
        }
        // The first view registered for an adapter creates its list.
        List<WeakReference<View>> views = adapterViews.get(adapter);
        if (views == null) {
            views = new ArrayList<>();
            adapterViews.put(adapter, views);
        }
        views.add(new WeakReference<>(view));
    }

    /**
     * Takes the images off every row registered for the adapter and forgets the rows.
     */
    public static synchronized void recycleAdapterView(Object adapter) {
        if (adapter == null) {
            return;
        }
        // The entry is removed first, so a second call for the same adapter does nothing.
        List<WeakReference<View>> views = adapterViews.remove(adapter);
        if (views == null) {
            return;
        }
        for (WeakReference<View> ref : views) {
            AndroidUtils.unbindDrawables(ref.get());
        }
    }
}
