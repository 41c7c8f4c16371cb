/*
 * Drives the folder picker. It loads the binder by id, then lists the sub-folders and files of the
 * open folder and pushes them to the view. initialize must run before onViewCreate, because it
 * creates both interactors and stores the binder id that onViewCreate loads; cleanup releases them
 * and unregisters from the event bus. currentFolder, null for the root, is the folder that
 * openFolder lists, that createFolder creates inside, and that onFolderSelected reports.
 * Folder-creation events from the file-folder interactor are filtered to the open folder before
 * the view hears of them.
 */
package com.belrazo.binder.ui.chooser.folder;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.BinderFolderVO;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default {@link SelectFolderPresenter} implementation
 */
public class SelectFolderPresenterImpl
    extends MvpPresenterBase<SelectFolderView, BinderObject>
    implements BinderFileFolderInteractor.OnBinderFileFolderCallback, SelectFolderPresenter {
    private static final Logger logger = LoggerFactory.getLogger(SelectFolderPresenterImpl.class);

    private BinderFileFolderInteractor fileFolderInteractor;
    private BinderInteractor binderInteractor;

    private String binderId;
    /**
     * Folder being listed, or null for the binder root. It starts null, so the first load opens
     * the root.
     */
    private BinderFolder currentFolder;

    /**
     * Latest results of the two listing requests. Both are cleared to null before each openFolder
     * request, so a failed or unanswered request shows nothing rather than the previous folder's
     * items.
     */
    private AtomicReference<List<BinderFolder>> subFolders = new AtomicReference<List<BinderFolder>>();
    private AtomicReference<List<BinderFile>> subFiles     = new AtomicReference<List<BinderFile>>();

    @Override
    public void initialize(BinderObject data) {
        // Initialize the file folder interactor for data query
        fileFolderInteractor = new BinderFileFolderInteractorImpl();
        // This presenter is passed as the interactor's callback, so the onBinder... change methods
        // below receive its events.
        fileFolderInteractor.init(data, this);

        // Paired with the unregister call at the end of cleanup.
        BusProvider.getInstance().register(this);

        binderInteractor = new BinderInteractorImpl();
        binderId = data.getObjectId();

    }

    @Override
    public void cleanup() {
        // After cleanup, onViewCreate, openFolder and onFolderSelected must not run until
        // initialize is called again. The first two use the interactors without null checks, and
        // all three reach the bus registration this releases.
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

        subFolders.set(null);
        subFiles.set(null);

        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(SelectFolderView view) {
        super.onViewCreate(view);

        // Progress stays shown until the binder has loaded and openFolder fills the list, or until
        // loading fails. On success the folder held in currentFolder is opened, which on the first
        // load is null, the binder root.
        mView.showProgress();
        binderInteractor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean isRTCMeetNotStarted) {
                openFolder(currentFolder);
            }

            @Override
            public void onBinderLoadFailed(int errorCode, String errorMessage) {
                logger.error("onBinderLoadFailed(), errorCode={}, message={}", errorCode, errorMessage);
                if (mView != null) {
                    mView.hideProgress();
                }
            }

            @Override
            public void onBinderUpToDate() {

            }

            @Override
            public void onBinderUpdated() {

            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> addedMembers) {

            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> changedMembers) {

            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> deletedMembers) {

            }

            @Override
            public void onBinderThumbnailUpdated() {

            }

            @Override
            public void onBinderMemberTyping(BinderMember sender, long objectId) {

            }
        });
        binderInteractor.load(binderId);
    }

    @Override
    public void openFolder(BinderFolder folder) {
        BinderFolder oldFolder = currentFolder;
        currentFolder = folder;

        // The view hears of the move, with both the old and new folder, before any content is
        // requested.
        if (mView != null) {
            mView.navigateTo(folder);
            mView.notifyFolderChanged(oldFolder, folder);
        }

        subFolders.set(null);
        subFiles.set(null);

        // Load sub-folders and sub-files of the current folder
        fileFolderInteractor.retrieveSubFolders(currentFolder, new Interactor.Callback<List<BinderFolder>>() {
            @Override
            public void onCompleted(List<BinderFolder> result) {
                onResponse(result);
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("retrieveSubFolders(), errorCode={}, message={}", errorCode, message);
            }

            public void onResponse(List<BinderFolder> feeds) {
                subFolders.set(feeds);
            }
        });

        fileFolderInteractor.retrieveSubFiles(currentFolder, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> result) {
                onResponse(result);
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("retrieveSubFiles(), errorCode={}, message={}", errorCode, message);
            }

            public void onResponse(List<BinderFile> feeds) {
                subFiles.set(feeds);
            }
        });

        // The list is built from whatever the two callbacks have stored by the time the requests
        // return. An error callback only logs, so that part stays null and adds nothing to the
        // list.
        if (mView != null) {
            mView.hideProgress();
            mView.setListItems(subFolders.get(), subFiles.get());
        }
    }

    @Override
    public void createFolder(String folderName) {
        if (fileFolderInteractor != null) {
            if (mView != null) {
                mView.showProgress();
            }

            fileFolderInteractor.createFolder(folderName, currentFolder, new Interactor.Callback<BinderFolder>() {


                @Override
                public void onCompleted(BinderFolder folder) {
                    onResponse(folder);
                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("onError(), errorCode={}, message={}", errorCode, message);
                    if (mView != null) {
                        mView.hideProgress();
                    }
                }

                public void onResponse(BinderFolder folder) {
                    if (mView != null) {
                        mView.hideProgress();
                        mView.loadFiles(folder);
                    }
                }
            });
        }
    }

    @Override
    public void onBinderFilesCreated(List<BinderFile> files) {
    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> files) {
    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> files) {
    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder folder) {
    }

    @Override
    public void onBinderFoldersCreated(List<BinderFolder> folders) {
        // Keep only the folders created in the current folder
        if (folders != null && !folders.isEmpty()) {
            for (Iterator<BinderFolder> i = folders.iterator(); i.hasNext();) {
                BinderFolder f = i.next();
                if (!isInCurrentFolder(f)) {
                    i.remove();
                }
            }

            if (mView != null) {
                mView.notifyFolderItemsAdded(folders);
            }
        }
    }

    @Override
    public void onBinderFoldersUpdated(List<BinderFolder> folders) {
    }

    @Override
    public void onBinderFoldersDeleted(List<BinderFolder> folders) {
    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> pages) {

    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> pages) {

    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> pages) {

    }

    @Override
    public void onBinderPageOrderUpdated() {

    }

    /**
     * With the root open, currentFolder is null: a new folder whose parent is null passes the
     * identity test. A folder under some other folder fails both tests, since equals against null
     * returns false.
     */
    private boolean isInCurrentFolder(BinderFolder folder) {
        if (folder == null) {
            return false;
        }

        BinderFolder parent = folder.getParent();
        if (currentFolder == parent) {
            return true;
        } else if (parent != null && parent.equals(currentFolder)) {
            return true;
        }

        return false;
    }

    @Override
    public void onFolderSelected(UserBinder binder, Bundle bundle) {
        ActionEvent actionEvent = new ActionEvent(binder, bundle.getInt("action_id"));
        if (currentFolder != null) {
            BinderFolderVO folderVO = new BinderFolderVO();
            folderVO.copyFrom(currentFolder);
            bundle.putParcelable("BinderFolderVO", Parcels.wrap(folderVO));
        }
        actionEvent.setArguments(bundle);
        BusProvider.getInstance().post(actionEvent);
    }
}
