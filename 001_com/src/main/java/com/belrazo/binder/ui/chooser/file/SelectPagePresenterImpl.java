/*
 * Presents a binder's folders and files for picking pages, one folder level at a time. initialize
 * must run before onViewCreate, because it creates both interactors and records the binder id that
 * onViewCreate loads. Once the binder loads, loadFoldersAndFiles clears the two shared lists and
 * requests the subfolders and files of currentFolder, and each callback pushes whatever lists are
 * set to the view. It also runs again on every file, folder or page change that the file-folder
 * interactor reports. Chosen files leave the screen as an ActionEvent posted on the event bus.
 */
package com.belrazo.binder.ui.chooser.file;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.DecoratedFile;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectPagePresenterImpl extends MvpPresenterBase<SelectPageView, BinderObject> implements
        BinderFileFolderInteractor.OnBinderFileFolderCallback, SelectPagePresenter {

    private BinderInteractor binderInteractor;

    private static final Logger logger = LoggerFactory.getLogger(SelectPagePresenterImpl.class);

    private BinderObject binder;

    private BinderFileFolderInteractor fileFolderInteractor;

    /**
     * Null until openFolder is called. It is passed unchanged to both retrieval calls, and onBack
     * stops climbing when it or its parent is null.
     */
    private BinderFolder currentFolder = null;

    private String binderId;

    /**
     * Both lists are cleared before each load; each callback passes the lists delivered so far to
     * the view when it runs.
     */
    private AtomicReference<List<BinderFolder>> folders = new AtomicReference<>();
    private AtomicReference<List<BinderFile>> files = new AtomicReference<>();

    /**
     * Package-private factory called from initialize, so a subclass in the same package can supply
     * another interactor.
     */
    BinderFileFolderInteractor createFileFolderInteractor() {
        return new BinderFileFolderInteractorImpl();
    }

    @Override
    public void initialize(BinderObject data) {
        binder = data;
        this.fileFolderInteractor = createFileFolderInteractor();
        // Registers this presenter as the change callback, which routes the file, folder and page
        // notifications at the end of this class here.
        this.fileFolderInteractor.init(binder, this);

        binderInteractor = new BinderInteractorImpl();

        this.binderId = data.getObjectId();
    }

    @Override
    public void cleanup() {
        // Both interactors are released and nulled, so the presenter needs initialize again before
        // onViewCreate.
        super.cleanup();

        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }

        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        this.currentFolder = null;
        this.binderId = null;

        this.folders.set(null);
        this.files.set(null);
    }

    @Override
    public void onViewCreate(SelectPageView view) {
        super.onViewCreate(view);

        // Only a successful load is acted on; the other binder callbacks are empty, so a failed
        // binder load never starts a folder listing.
        binderInteractor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderUpToDate() {

            }

            @Override
            public void onBinderLoadSuccess(boolean isUpToDate) {
                loadFoldersAndFiles();
            }

            @Override
            public void onBinderLoadFailed(int code, String message) {

            }

            @Override
            public void onBinderUpdated() {

            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> newMembers) {

            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> updatedMembers) {

            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> removedMembers) {

            }

            @Override
            public void onBinderMemberTyping(BinderMember typing, long userid) {

            }

            @Override
            public void onBinderThumbnailUpdated() {

            }
        });
        // The load is started only after init, so the success callback is already registered when
        // a result arrives.
        binderInteractor.load(binderId);
    }

    @Override
    public void openFolder(BinderFolder folder) {
        this.currentFolder = folder;
        // The reload runs at once, so the view switches to the new folder's contents without any
        // further call.
        loadFoldersAndFiles();
    }

    @Override
    public boolean onBack() {
        // At the top level (currentFolder null), or in a folder without a parent, nothing changes.
        // Going up reloads the parent's contents.
        if (currentFolder != null && currentFolder.getParent() != null) {
            openFolder(currentFolder.getParent());
        }
        // Returns true in every case, so the back press counts as handled even when there was no
        // level to go up to.
        return true;
    }

    @Override
    public void onFilesSelected(List<DecoratedFile> files, Bundle args) {

        // args must be non-null; a missing "action_id" key yields the Bundle default of 0. The
        // whole Bundle rides along as the tag for subscribers.
        ActionEvent actionEvent = new ActionEvent(files, args.getInt("action_id"));
        actionEvent.setTag(args);

        BusProvider.getInstance().post(actionEvent);
    }

    private void loadFoldersAndFiles() {
        logger.info("getFoldersAndFiles");

        if (mView != null) {
            mView.showProgress();
        }

        // Clearing first means a callback from this load never shows a list left over from a
        // previous folder. Until the other callback arrives, its list reaches the view as null.
        folders.set(null);
        files.set(null);
        fileFolderInteractor.retrieveSubFolders(currentFolder, new Interactor.Callback<List<BinderFolder>>() {
            @Override
            public void onCompleted(List<BinderFolder> response) {
                // Delegates to onSuccess, a plain method of this anonymous class rather than an
                // interface override.
                onSuccess(response);
            }

            public void onSuccess(List<BinderFolder> response) {
                folders.set(response);
                showListItems();
            }

            @Override
            public void onError(int errorCode, String message) {
                // On error the folder list stays null, but the view is still refreshed so that the
                // progress indicator is hidden.
                logger.error("retrieveSubFolders(), errorCode={}, message={}", errorCode, message);
                showListItems();
            }
        });

        fileFolderInteractor.retrieveSubFiles(currentFolder, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> response) {
                onSuccess(response);
            }

            public void onSuccess(List<BinderFile> response) {
                files.set(response);
                showListItems();

            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("retrieveSubFiles(), errorCode={}, message={}", errorCode, message);
                showListItems();
            }
        });

        // Both lists are non-null here only if both callbacks already ran, with non-null results,
        // before the retrieval calls returned.
        if (mView != null && folders.get() != null && files.get() != null) {
            mView.hideProgress();
            mView.setListItems(folders.get(), files.get());
        }
    }

    /**
     * Called once per finished retrieval, so a load usually updates the view twice, the first time
     * possibly with one list still null.
     */
    private void showListItems() {
        if (mView != null) {
            mView.hideProgress();
            mView.setListItems(folders.get(), files.get());
        }
    }

    /**
     * Every change notification triggers a full reload of the current folder; the list passed in
     * is not used.
     */
    @Override
    public void onBinderFilesCreated(List<BinderFile> list) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> list) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> list) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder binderFolder) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderFoldersCreated(List<BinderFolder> list) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderFoldersUpdated(List<BinderFolder> list) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderFoldersDeleted(List<BinderFolder> list) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> list) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> list) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> list) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderPageOrderUpdated() {
        loadFoldersAndFiles();
    }
}
