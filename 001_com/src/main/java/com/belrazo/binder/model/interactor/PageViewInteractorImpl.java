/*
 * Watches one binder's content and passes each change to the page callback through
 * BinderFileFolderInteractorImpl.dispatch, unless local mode is on. init starts the watch.
 * setLocalMode only flips the flag that the watcher reads on each change. cleanup stops the watch
 * and drops the callback. createTodo hands off to BinderTodoListInteractorImpl with the binder
 * kept from init.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;

import java.util.List;

public class PageViewInteractorImpl implements PageViewInteractor {
    private BinderObject mBinder;
    private BinderFileFolderInteractor.OnBinderFilePageCallback mCallback;
    private boolean mLocal;

    private final ContentWatcher mWatcher = new ContentWatcher() {
        @Override
        public void onItemsChanged(String objectId, String kind, String change, List<String> itemIds) {
            if (!mLocal) {
                BinderFileFolderInteractorImpl.dispatch(mCallback, objectId, kind, change, itemIds);
            }
        }
    };

    @Override
    public void init(BinderObject binder, BinderFileFolderInteractor.OnBinderFilePageCallback callback) {
        mBinder = binder;
        mCallback = callback;
        // Watching needs both a binder and a callback; if either is null, nothing is watched.
        if (binder != null && callback != null) {
            mWatcher.watch(binder.getObjectId());
        }
    }

    @Override
    public void createTodo(String title, Callback<BinderTodo> callback) {
        BinderTodoListInteractorImpl.createTodo(mBinder == null ? null : mBinder.getObjectId(), title, null, callback);
    }

    @Override
    public void setLocalMode(boolean local, Callback<Void> callback) {
        mLocal = local;
        if (callback != null) callback.onCompleted(null);
    }

    @Override
    public void cleanup() {
        mWatcher.unwatch();
        mCallback = null;
    }
}
