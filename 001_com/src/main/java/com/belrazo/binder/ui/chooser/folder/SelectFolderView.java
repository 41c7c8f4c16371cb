/*
 * Calls the folder picker presenter makes on its screen: announce navigation, replace the listed
 * folders and files, add newly created folders, and open a folder through the screen's own
 * loadFiles.
 */
package com.belrazo.binder.ui.chooser.folder;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * View definition of the folder selection
 */
public interface SelectFolderView extends MvpView {
    void navigateTo(BinderFolder folder);
    void setListItems(List<BinderFolder> folders, List<BinderFile> files);
    void notifyFolderChanged(BinderFolder oldFolder, BinderFolder newFolder);
    void notifyFolderItemsAdded(List<BinderFolder> items);
    void loadFiles(BinderFolder folder);
}
