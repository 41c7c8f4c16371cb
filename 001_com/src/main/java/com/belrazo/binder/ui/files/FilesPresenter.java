package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

/**
 * Presenter for the files screen. It drives a FilesView and is typed on BinderObject through
 * MvpPresenter.
 */
public interface FilesPresenter extends MvpPresenter<FilesView, BinderObject> {
    /**
     * Create new filefolders in current folder
     *
     * @param folderName name of the folder
     */
    void createFolder(String folderName);

    /**
     * Makes the folder the current one, so later createFolder calls create their folders inside
     * it.
     */
    void openFolder(BinderFolder folder);

    /**
     * Add new Todo Item to the timeline.
     *
     * @param message Message of the new Todo Item.
     * @param callback Callback
     */
    void addTodoItem(String message, Interactor.Callback<BinderTodo> callback);

    /**
     * Add attachments to the new created Todo Item.
     *
     * @param todoItem The created Todo Item
     * @param attachments List of attachments. File currently.
     */
    void addTodoAttachments(BinderTodo todoItem, List<EntityBase> attachments);

    /**
     * Delete empty folder
     *
     * @param folder the folder to be deleted
     */
    void deleteFolder(BinderFolder folder);

    /**
     * Delete the list of files
     *
     * @param files the list of files to be deleted
     */
    void deleteFiles(List<BinderFile> files);

    /**
     * Navigates to the parent folder.
     */
    void backToParentFolder();

    void renameFile(BinderFile file, String newName);

    void renameFolder(BinderFolder f, String newName);

    /**
     * Merges the given files into one new file named newFilename. mergePages does the same for
     * pages.
     */
    void mergeFiles(List<BinderFile> files,String newFilename);
    void shareFolder(BinderFolder folder);

    void shareFile(BinderFile file);

    void shareFiles(List<BinderFile> files);

    void sharePages(List<BinderPage> pages);

    void deletePages(List<BinderPage> pageList);

    void rotateFile(BinderFile file);

    void rotatePages(List<BinderPage> pages);

    void rotateFiles(List<BinderFile> files);

    void mergePages(List<BinderPage> pages,String newFilename);

    /**
     * Copy and move take two steps: these setters record the selection. FilesView declares
     * onFileCopySuccess/onFileCopyFailed and onFileMoveSuccess/onFileMoveFailed for the results.
     */
    void setCopiedFiles(List<BinderFile> copiedFiles);

    void setCopiedPages(List<BinderPage> copiedPages);

    void setMovedFiles(List<BinderFile> files);

    void setMovedPages(List<BinderPage> pages);

    /**
     * One overload takes a single resource and one takes a page list. For the page list,
     * isWithAnnotations is passed through. FilesView declares onRequestDownloadUrlSuccess/Failed
     * for the outcome.
     */
    void requestDownloadUrl(String binderId, BinderResource entity);

    void requestDownloadUrl(String binderId, List<BinderPage> pages, boolean isWithAnnotations);

    boolean handleShareResource(String addr, String r, String c);

    boolean handleShareResourceFailed(int errorCode, String errorMessage);

    boolean canWrite();

    void cancelUploadingFile(BinderFile file);
}
