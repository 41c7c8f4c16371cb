/*
 * Declares what a page view does with a binder: watch its content, create a to-do in it, switch
 * local mode, and stop watching.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.*;

import java.util.List;

public interface PageViewInteractor extends Interactor {

    void init(BinderObject binder, BinderFileFolderInteractor.OnBinderFilePageCallback callback);

    void createTodo(String title, Callback<BinderTodo> callback);

    /** In local mode changes made elsewhere are not passed on. */
    void setLocalMode(boolean local, Callback<Void> callback);

    void cleanup();
}
