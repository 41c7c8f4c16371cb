/*
 * Keeps at most one items-changed registration with the SDK: watch moves it to a new object,
 * unwatch drops it, and subclasses handle the reports.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;

import java.util.List;

/**
 * Hears the changes of one container (a binder or the user) that the server reports after each request.
 */
abstract class ContentWatcher implements MxBinderSdk.OnItemsChangedListener {
    private String mWatchedId;

    void watch(String objectId) {
        // Drops the earlier registration first; watch(null) just stops watching.
        unwatch();
        mWatchedId = objectId;
        if (objectId != null) {
            SdkFactory.getBinderSdk().addItemsChangedListener(objectId, this);
        }
    }

    void unwatch() {
        if (mWatchedId != null) {
            SdkFactory.getBinderSdk().removeItemsChangedListener(mWatchedId, this);
            // Cleared so a second unwatch does nothing.
            mWatchedId = null;
        }
    }

    @Override
    public abstract void onItemsChanged(String objectId, String kind, String change, List<String> itemIds);
}
