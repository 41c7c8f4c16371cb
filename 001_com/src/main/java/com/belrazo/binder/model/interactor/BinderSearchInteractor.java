/*
 * Declares keyword search within one binder, given as either a BinderObject or a UserBinder;
 * matching feeds, pages and to-dos come back together in one callback, or a failure code and
 * message.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.*;

import java.util.List;

public interface BinderSearchInteractor extends Interactor {
    interface OnSearchCallback {
        void onSearchRequestSuccess(List<BinderFeed> feeds, List<BinderPage> pages, List<BinderTodo> todos, String keyword);
        void onSearchRequestFailed(int errorCode, String message);
    }


    void search(String keyword, BinderObject binder, OnSearchCallback callback);

    void search(String keyword, UserBinder binder, OnSearchCallback callback);
}
