/*
 * Contract for a binder's folders, files and pages: listing, creating, deleting, renaming,
 * merging, rotating, copying, moving, and sharing public view links. OnBinderFilePageCallback
 * carries file and page changes, and OnBinderFileFolderCallback adds folder changes.
 * BinderFileFolderInteractorImpl sends folder changes only to a callback of the wider type. init
 * must be called first with the binder, and cleanup stops change delivery.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.*;

import java.util.List;

public interface BinderFileFolderInteractor extends Interactor {
    interface OnBinderFilePageCallback {
        void onBinderFilesCreated(List<BinderFile> files);
        void onBinderFilesUpdated(List<BinderFile> files);
        void onBinderFilesDeleted(List<BinderFile> files);
        void onBinderFileOrderUpdated(BinderFolder folder);
        void onBinderPagesCreated(List<BinderPage> pages);
        void onBinderPagesUpdated(List<BinderPage> pages);
        void onBinderPagesDeleted(List<BinderPage> pages);
        void onBinderPageOrderUpdated();
    }
    interface OnBinderFileFolderCallback extends OnBinderFilePageCallback {
        void onBinderFoldersCreated(List<BinderFolder> folders);
        void onBinderFoldersUpdated(List<BinderFolder> folders);
        void onBinderFoldersDeleted(List<BinderFolder> folders);
    }


    void init(BinderObject binder, OnBinderFileFolderCallback callback);

    /** Folders in the folder (null: the binder's root). */
    void retrieveSubFolders(BinderFolder folder, Callback<List<BinderFolder>> callback);

    /**
     * Files directly in the folder; null means the binder's root, as for retrieveSubFolders.
     */
    void retrieveSubFiles(BinderFolder folder, Callback<List<BinderFile>> callback);

    void createFolder(String name, BinderFolder parent, Callback<BinderFolder> callback);

    /**
     * Without withContent, a folder that holds files or folders is refused.
     */
    void deleteFolder(BinderFolder folder, boolean withContent, Callback<Void> callback);

    void deleteFiles(List<BinderFile> files, Callback<Void> callback);

    void deletePages(List<BinderPage> pages, Callback<Void> callback);

    void renameFile(BinderFile file, String name, Callback<Void> callback);

    void renameFolder(BinderFolder folder, String name, Callback<Void> callback);

    /** One new file named name holding the pages of the files, which are removed. */
    void mergeFiles(List<BinderFile> files, String name, Callback<Void> callback);

    /**
     * Works like mergeFiles, except that no files are deleted and the new file goes to the root.
     */
    void mergePages(List<BinderPage> pages, String name, Callback<Void> callback);

    /**
     * degrees is added to each page's rotation and the sum is kept within 0 to 359; there is no
     * callback.
     */
    void rotateFile(BinderFile file, long degrees);

    void rotatePages(List<BinderPage> pages, long degrees);

    void requestPublicViewUrl(EntityBase item, OnRequestPublicViewUrlCallback callback);

    void requestPublicViewUrl(List<BinderFile> files, List<BinderPage> pages, OnRequestPublicViewUrlCallback callback);

    void emailPublicViewUrl(List<BinderFolder> folders, List<BinderFile> files, List<BinderPage> pages,
                            List<String> emails, String message, Callback<Void> callback);

    void copyFiles(List<BinderFile> files, UserBinder toBinder, BinderFolder toFolder, Callback<Void> callback);

    void copyPages(List<BinderPage> pages, UserBinder toBinder, BinderFolder toFolder, boolean withAnnotations,
                   boolean withComments, Callback<Void> callback);

    void moveFiles(List<BinderFile> files, BinderFolder toFolder, UserBinder toBinder, Callback<Void> callback);

    void movePages(List<BinderPage> pages, BinderFolder toFolder, UserBinder toBinder, boolean withAnnotations,
                   boolean withComments, String name, Callback<Void> callback);

    /**
     * Refused once the file is on the server; otherwise the file and any feeds about it are
     * deleted.
     */
    void cancelUploadingFile(BinderFile file, Callback<Void> callback);

    void cleanup();
}
