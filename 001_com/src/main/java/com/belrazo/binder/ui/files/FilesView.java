/*
 * Contract for the files screen that FilesPresenter drives as its view type. It lets a presenter
 * replace the folder and file lists, report incremental changes to them, navigate between folders
 * and deliver the outcome of public-view URL, copy, move and download-URL requests. It also
 * carries two button actions.
 */
package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface FilesView extends MvpView {
    void navigateTo(BinderFolder folder);

    void setListItems(List<BinderFolder> folders, List<BinderFile> files);

    /**
     * Folders and files are notified through separate methods, while setListItems replaces both
     * lists in one call.
     */
    void notifyFolderItemsAdded(List<BinderFolder> folders);

    void notifyFolderItemsUpdated(List<BinderFolder> folders);

    void notifyFolderItemsDeleted(List<BinderFolder> folders);

    void notifyFilesItemsAdded(List<BinderFile> files);

    void notifyFilesItemsDeleted(List<BinderFile> files);

    void notifyFilesItemsUpdated(List<BinderFile> files);

    void notifyFilesOrderUpdated();

    void notifyFolderChanged(BinderFolder folder, BinderFolder newFolder);

    <T> void onFileFolderRequestPublicViewUrlSuccess(T target, String url, String errorMessage, String errorTitle);

    <T> void onFileFolderRequestPublicViewUrlFailed(T target, int errorCode, String errorMessage);

    void onFileCopySuccess(UserBinder targetBinder);

    void onFileCopyFailed();

    void onFileMoveSuccess();

    void onFileMoveFailed();

    void onRequestDownloadUrlSuccess(String url, String message);

    void onRequestDownloadUrlFailed(int errorCode, String errorMessage);

    void cancelButtonPressed();

    void addPageButtonClicked();
}
