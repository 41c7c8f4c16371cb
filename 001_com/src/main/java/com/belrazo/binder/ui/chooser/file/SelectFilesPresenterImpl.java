/*
 * Drives a folder-by-folder file chooser over one binder. initialize builds a file/folder
 * interactor, registering this object for its change callbacks, and a binder interactor;
 * onViewCreate then loads the binder. Once that load succeeds, loadFoldersAndFiles asks for the
 * subfolders and files of currentFolder, keeps each delivered list in an AtomicReference and
 * pushes both to the view. openFolder and onBack change currentFolder and reload, every folder,
 * file and page change callback triggers a full reload, and onFilesSelected posts the picked files
 * on the event bus. initialize must run before onViewCreate, because onViewCreate uses
 * binderInteractor and binderId.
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

public class SelectFilesPresenterImpl extends MvpPresenterBase<SelectFilesView,BinderObject> implements BinderFileFolderInteractor.OnBinderFileFolderCallback, SelectFilesPresenter {

    private final static Logger logger = LoggerFactory.getLogger(SelectFilesPresenterImpl.class);
    private String binderId;
    private BinderObject binder;
    private BinderFileFolderInteractor fileFolderInteractor;
    private BinderInteractor binderInteractor;
    private BinderFolder currentFolder = null;
    /**
     * These hold the lists delivered for the current load; null means that list has not arrived
     * yet or its request failed. Both are reset to null at the start of every load and by cleanup.
     */
    private AtomicReference<List<BinderFolder>> folders = new AtomicReference<List<BinderFolder>>();
    private AtomicReference<List<BinderFile>> files = new AtomicReference<List<BinderFile>>();


    /**
     * initialize gets its interactor through this method, so a subclass can override it to supply
     * a different implementation.
     */
    BinderFileFolderInteractor createFileFolderInteractor() {
        return new BinderFileFolderInteractorImpl();
    }

    /**
     * binder must be non-null because its object id is read here and later passed to
     * binderInteractor.load in onViewCreate.
     */
    @Override
    public void initialize(BinderObject binder) {
        this.binder = binder;
        this.fileFolderInteractor = createFileFolderInteractor();
        fileFolderInteractor.init(binder, this);
        this.binderInteractor = new BinderInteractorImpl();
        binderId = binder.getObjectId();
    }

    /**
     * Releases and nulls both interactors and resets the folder and lists. Any load started after
     * this would dereference a null interactor until initialize runs again.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        currentFolder = null;
        binderId = null;
        folders.set(null);
        files.set(null);
    }

    @Override
    public void onViewCreate(SelectFilesView view) {
        super.onViewCreate(view);
        // Only onBinderLoadSuccess is acted on, whether or not the data came from cache. A failed
        // load leaves the view untouched and triggers no list request.
        binderInteractor.init(new BinderInteractor.OnBinderCallback() {

            @Override
            public void onBinderLoadSuccess(boolean isCache) {
                loadFoldersAndFiles();

            }

            @Override
            public void onBinderLoadFailed(int errorCode, String message) {
            }

            @Override
            public void onBinderUpToDate() {
            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> members) {
            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> members) {
            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> members) {
            }

            @Override
            public void onBinderMemberTyping(BinderMember member, long when) {
            }

            @Override
            public void onBinderThumbnailUpdated() {
            }

            @Override
            public void onBinderUpdated() {
            }
        });
        //load binder
        binderInteractor.load(binderId);
    }

    /**
     * Replaces the folder being browsed and reloads its contents. Progress is shown again and both
     * lists are cleared first.
     */
    @Override
    public void openFolder(BinderFolder folder) {
        currentFolder = folder;
        loadFoldersAndFiles();
    }

    /**
     * Moves up one level when the current folder has a parent. It returns true in every case, so
     * the back press is consumed even at the top level, where nothing changes.
     */
    @Override
    public boolean onBack() {
        if(currentFolder != null && currentFolder.getParent() != null) {
            openFolder(currentFolder.getParent());
        }
        return true;
    }

    /**
     * bundle must be non-null. Bundle.getInt returns 0 when "action_id" is absent, and the same
     * bundle is attached as both the event's tag and its arguments.
     */
    @Override
    public void onFilesSelected(List<DecoratedFile> files, Bundle bundle) {
        ActionEvent event = new ActionEvent(files, bundle.getInt("action_id"));
        event.setTag(bundle);
        event.setArguments(bundle);
        BusProvider.getInstance().post(event);
    }

    /**
     * The two requests are independent, and each callback calls showListItems. The view can
     * therefore be updated twice per load, first with one list still null and then with both
     * lists. An error also calls showListItems, so the progress indicator is hidden even on
     * failure, and the failed list stays null.
     */
    private void loadFoldersAndFiles() {
        logger.info("getFoldersAndFiles");
        if(mView != null) {
            mView.showProgress();
        }
        folders.set(null);
        files.set(null);
        fileFolderInteractor.retrieveSubFolders(currentFolder, new Interactor.Callback<List<BinderFolder>>() {
            @Override
            public void onCompleted(List<BinderFolder> folders) {
                SelectFilesPresenterImpl.this.folders.set(folders);
                showListItems();
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("retrieveSubFolders(), errorCode={}, message={}", errorCode, message);
                showListItems();
            }
        });
        fileFolderInteractor.retrieveSubFiles(currentFolder, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> files) {
                SelectFilesPresenterImpl.this.files.set(files);
                showListItems();
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("retrieveSubFiles(), errorCode={}, message={}", errorCode, message);
                showListItems();
            }
        });
        // Each callback passes the lists delivered so far to the view when it runs; here the view
        // is filled only once both lists have already been delivered.
        if(mView!= null && folders.get() != null && files.get() != null) {
            mView.hideProgress();
            mView.setListItems(folders.get(), files.get());
        }
    }

    /**
     * Passes whatever is currently stored, so either argument can be null; the view has to
     * tolerate that.
     */
    private void showListItems() {
        if(mView != null) {
            mView.hideProgress();
            mView.setListItems(folders.get(), files.get());
        }
    }

    /**
     * Every change notification, whatever items it names, reloads the whole current folder rather
     * than patching the lists.
     */
    @Override
    public void onBinderFilesCreated(List<BinderFile> files) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> files) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> files) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder folder) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderFoldersCreated(List<BinderFolder> folders) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderFoldersUpdated(List<BinderFolder> folders) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderFoldersDeleted(List<BinderFolder> folders) {
        loadFoldersAndFiles();
    }

    /**
     * Page changes are handled the same way, with a full reload of currentFolder.
     */
    @Override
    public void onBinderPagesCreated(List<BinderPage> pages) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> pages) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> pages) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderPageOrderUpdated() {
        loadFoldersAndFiles();
    }
}
