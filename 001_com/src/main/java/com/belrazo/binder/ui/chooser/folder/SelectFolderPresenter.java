/*
 * Contract for the folder picker logic: open a folder (null for the binder root), create a folder
 * inside the open one, and report the chosen target with the binder and the caller's arguments.
 */
package com.belrazo.binder.ui.chooser.folder;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Presenter definition of the folder selection
 */
public interface SelectFolderPresenter extends MvpPresenter<SelectFolderView, BinderObject> {
    void openFolder(BinderFolder folder);
    void createFolder(String nFolderName);
    void onFolderSelected(UserBinder binder, Bundle bundle);
}
