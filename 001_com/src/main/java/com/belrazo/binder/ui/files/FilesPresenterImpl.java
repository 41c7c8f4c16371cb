/*
 * Presents one binder's folder tree to a FilesView. It tracks the open folder, loads that folder's
 * sub-folders and files, and passes file, page and folder operations to interactors. initialize
 * must run first: it registers on the Otto bus, binds a long-lived BinderFileFolderInteractor
 * whose change callbacks land in the onBinder* methods, and creates the BinderInteractor that
 * onViewCreate then loads. Most operations build a fresh interactor on
 * binderInteractor.getBinder(). Change events are filtered to items whose parent is the open
 * folder before they reach the view. Copy, move and share selections are stored in fields and used
 * later by bus events, and cleanup clears that state and unregisters from the bus.
 */
package com.belrazo.binder.ui.files;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.ShareResourceCallback;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link FilesPresenter}.
 */
public class FilesPresenterImpl extends MvpPresenterBase<FilesView, BinderObject>
        implements BinderFileFolderInteractor.OnBinderFileFolderCallback, FilesDataProvider, FilesPresenter,
        PageElementsDataProvider {
    /**
     * Logger
     */
    private static final Logger log = LoggerFactory.getLogger(FilesPresenterImpl.class);

    /**
     * Current folder.
     */
    private BinderFolder currentFolder;

    /**
     * Sub folders in current folder.
     */
    private AtomicReference<List<BinderFolder>> subFolders = new AtomicReference<>();

    /**
     * Sub files in current folder.
     */
    private AtomicReference<List<BinderFile>> subFiles = new AtomicReference<>();

    /**
     * Files interactor.
     */
    private BinderFileFolderInteractor fileFolderInteractor;

    /**
     * Binder object.
     */
    private BinderObject binderObject;

    /**
     * BinderInteractor for managing binder state
     */
    private BinderInteractor binderInteractor;

    /**
     * FilesView instance.
     */
    private FilesView view;

    /**
     * Copied files.
     */
    private List<BinderFile> copiedFiles;

    /**
     * Copied pages.
     */
    private List<BinderPage> copiedPages;

    /**
     * Moved files.
     */
    private List<BinderFile> movedFiles;

    /**
     * Moved pages.
     */
    private List<BinderPage> movedPages;

    /**
     * Get current opened folder.
     *
     * @return folder instance(BinderFolder) or null if no virtual folder opened.
     */
    @Override
    public BinderFolder getCurrentFolder() {
        // Returns the field as openFolder last set it. It stays null until a folder is opened, and
        // opening a null folder leaves it null.
        return currentFolder;
    }

    /**
     * Shared files.
     */
    private List<BinderFile> sharedFiles = new ArrayList<BinderFile>();

    /**
     * Shared folders.
     */
    private List<BinderFolder> sharedFolders = new ArrayList<BinderFolder>();

    /**
     * Shared pages.
     */
    private List<BinderPage> sharedPages = new ArrayList<BinderPage>();

    /**
     * Binder id
     */
    private String objectId;

    /**
     * Page Elements
     */
    private AtomicReference<List<BinderPageElement>> pageElements = new AtomicReference<>();

    /**
     * Must run before onViewCreate and the operation methods, because they dereference the
     * interactors created here. data must be non-null. Registering on the bus first means
     * onSubscribeEvent can fire as soon as this returns.
     */
    @Override
    public void initialize(BinderObject data) {
        BusProvider.getInstance().register(this);
        this.binderObject = data;
        fileFolderInteractor = new BinderFileFolderInteractorImpl();
        // Only this interactor is initialised with the presenter as its callback, so binder-wide
        // file and folder changes arrive in the onBinder* methods below. The per-operation
        // interactors built elsewhere pass null instead.
        fileFolderInteractor.init(this.binderObject, this);
        binderInteractor = new BinderInteractorImpl();
        // Kept so onViewCreate can load the binder by this id and the download URLs can embed it.
        objectId = data.getObjectId();
    }

    /**
     * The four setters only store a selection. The matching paste method uses it when a copy or
     * move ActionEvent arrives, then clears it whether the operation succeeds or fails.
     */
    @Override
    public void setCopiedFiles(List<BinderFile> copiedFiles) {
        this.copiedFiles = copiedFiles;
    }

    @Override
    public void setCopiedPages(List<BinderPage> copiedPages) {
        this.copiedPages = copiedPages;
    }

    @Override
    public void setMovedFiles(List<BinderFile> movedFiles) {
        this.movedFiles = movedFiles;
    }

    @Override
    public void setMovedPages(List<BinderPage> movedPages) {
        this.movedPages = movedPages;
    }

    /**
     * Each interactor is cleaned up and nulled only if present, so a second call skips them. The
     * share lists are set to null rather than cleared, and the cached folder, file and element
     * references are reset.
     */
    @Override
    public void cleanup() {
        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }
        if(binderInteractor != null){
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        currentFolder = null;
        objectId = null;
        subFolders.set(null);
        subFiles.set(null);
        copiedFiles = null;
        copiedPages = null;
        movedFiles = null;
        movedPages = null;
        sharedFiles = null;
        sharedPages = null;
        sharedFolders = null;
        pageElements.set(null);
        // Otto's unregister throws if the object is not registered, so each cleanup must pair with
        // exactly one initialize.
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Stores the view, shows progress, then loads the binder by objectId. The callback is
     * installed with init before load so the load result has a receiver. The progress indicator is
     * cleared by openFolder after a successful load, or by the failure callback.
     */
    @Override
    public void onViewCreate(FilesView view) {
        this.view = view;
        this.view.showProgress();
        this.binderInteractor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean byLoadingWebDocument) {
                // currentFolder is null on the first load unless openFolder ran earlier, so a
                // successful reload reopens whichever folder is current at that time.
                openFolder(currentFolder);
            }

            @Override
            public void onBinderLoadFailed(int errorCode, String message) {
                log.error("onBinderLoadFailed(), errorCode={}, message={}", errorCode, message);
                // Only failure hides the progress here. The view is checked because onViewDestroy
                // may have dropped it while loading.
                if (view != null) {
                    view.hideProgress();
                }
            }

            // The remaining binder events are not acted on by this presenter. File and folder
            // changes come through fileFolderInteractor's callbacks instead.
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
            public void onBinderThumbnailUpdated() {

            }

            @Override
            public void onBinderUpdated() {

            }

            @Override
            public void onBinderMemberTyping(BinderMember member, long who) {

            }
        });
        binderInteractor.load(objectId);
    }

    /**
     * Only drops the view reference. Callbacks in this class check view for null before using it,
     * so results arriving after this change nothing on screen.
     */
    @Override
    public void onViewDestroy() {
        view = null;
    }

    /**
     * Does nothing before initialize or after cleanup, when fileFolderInteractor is null. The
     * folder is created inside currentFolder, which may be null, and on success the presenter
     * navigates straight into the new folder.
     */
    @Override
    public void createFolder(String folderName) {
        if (fileFolderInteractor != null) {
            if (view != null) {
                // Progress is shown only while a view is attached, and both callbacks hide it
                // again.
                view.showProgress();
            }
            fileFolderInteractor
                    .createFolder(folderName, currentFolder, new Interactor.Callback<BinderFolder>() {
                        @Override
                        public void onCompleted(BinderFolder folder) {
                            if (view != null) {
                                view.hideProgress();
                            }
                            // Hiding progress before openFolder matters because openFolder hides
                            // it only at its end.
                            openFolder(folder);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            log.error("onError(), errorCode={}, message={}", errorCode, message);
                            if (view != null) {
                                view.hideProgress();
                            }
                        }
                    });
        }
    }

    /**
     * Requires fileFolderInteractor, so it must not run before initialize or after cleanup. The
     * old folder is captured before the field changes so the view can be told both ends of the
     * change through notifyFolderChanged.
     */
    @Override
    public void openFolder(BinderFolder folder) {
        final BinderFolder oldFolder = currentFolder;
        currentFolder = folder;
        if (view != null) {
            view.navigateTo(folder);
            view.notifyFolderChanged(oldFolder, folder);
        }
        // The cached lists are reset before the two retrievals start, so they never carry the
        // previous folder's content into this one.
        subFolders.set(null);
        subFiles.set(null);
        // Get sub-folders.
        fileFolderInteractor.retrieveSubFolders(currentFolder, new Interactor.Callback<List<BinderFolder>>() {
            @Override
            public void onCompleted(List<BinderFolder> folders) {
                // Stored through the AtomicReference so that a reader on another thread sees
                // either this whole list or null.
                subFolders.set(folders);
            }

            @Override
            public void onError(int errorCode, String message) {
                // On failure the reference keeps the null set above.
                log.error("retrieveSubFolders(), errorCode={}, message={}", errorCode, message);
            }
        });
        // Get sub-files.
        fileFolderInteractor.retrieveSubFiles(currentFolder, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> files) {
                subFiles.set(files);
            }

            @Override
            public void onError(int errorCode, String message) {
                log.error("retrieveSubFiles(), errorCode={}, message={}", errorCode, message);
            }
        });

        // The view receives whatever the two references hold when this line runs, and the progress
        // shown by onViewCreate is hidden here.
        if (view != null) {
            view.hideProgress();
            view.setListItems(subFolders.get(), subFiles.get());
        }
    }

    @Override
    public void addTodoItem(String name, Interactor.Callback<BinderTodo> listener) {
        BinderTodoListInteractor bindderTodoListInteractor = new BinderTodoListInteractorImpl();
        bindderTodoListInteractor.init(binderInteractor.getBinder(), null);
        bindderTodoListInteractor.createTodo(name, null, listener);
    }

    @Override
    public void addTodoAttachments(BinderTodo todo, List<EntityBase> items) {
        TodoProfileInteractor interactor = new TodoProfileInteractorImpl();
        interactor.init(todo, null);
        interactor.createReferences(items, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {

            }

            @Override
            public void onError(int errorCode, String message) {
                log.error("createReferences(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * Like the other one-shot operations, this builds a new interactor with no change callback and
     * an empty completion handler. The method itself never updates the view, and the true flag is
     * passed to deleteFolder as given.
     */
    @Override
    public void deleteFolder(BinderFolder folder) {
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null);
        interactor.deleteFolder(folder, true, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {

            }

            @Override
            public void onError(int errorCode, String message) {
                log.error("deleteFolder(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * Same pattern as deleteFolder: failures are logged and success is silent.
     */
    @Override
    public void deleteFiles(List<BinderFile> files) {
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null);
        interactor.deleteFiles(files, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {

            }

            @Override
            public void onError(int errorCode, String message) {
                log.error("deleteFiles(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * Does nothing when no folder is open. Otherwise it reopens the parent through openFolder,
     * which resets and re-retrieves the cached sub-items for it.
     */
    @Override
    public void backToParentFolder() {
        if (currentFolder != null) {
            openFolder(currentFolder.getParent());
        }
    }

    /**
     * Renames through a fresh interactor on the loaded binder. Only errors are logged.
     */
    @Override
    public void renameFile(BinderFile file, String newName) {
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null);
        interactor.renameFile(file, newName, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {

            }

            @Override
            public void onError(int errorCode, String message) {
                log.error("renameFile(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * Same flow as renameFile, applied to a folder.
     */
    @Override
    public void renameFolder(BinderFolder folder, String newName) {
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null);
        interactor.renameFolder(folder, newName, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {

            }

            @Override
            public void onError(int errorCode, String message) {
                log.error("renameFolder(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * cancelButtonPressed is called on the view before the merge starts, so it happens even if the
     * merge later fails.
     */
    @Override
    public void mergeFiles(List<BinderFile> files, String newName) {
        if (view != null) {
            view.cancelButtonPressed();
        }
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null);
        interactor.mergeFiles(files, newName, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {

            }

            @Override
            public void onError(int errorCode, String message) {
                log.error("mergeFiles(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * Shows progress, then requests a public view URL for the folder. On success the three share
     * lists are replaced by this folder alone, so a later invitee event emails links for exactly
     * this folder. This bookkeeping and the hiding of progress happen only while a view is
     * attached.
     */
    @Override
    public void shareFolder(final BinderFolder folder) {
        if (view != null) {
            view.showProgress();
        }

        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null);
        interactor.requestPublicViewUrl(folder, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                if (view != null) {
                    view.hideProgress();
                    // Clearing all three lists keeps items from an earlier share out of the next
                    // email.
                    sharedFolders.clear();
                    sharedFiles.clear();
                    sharedPages.clear();
                    sharedFolders.add(folder);
                    view.onFileFolderRequestPublicViewUrlSuccess(folder, viewUrl, pictureUrl, downloadUrl);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                log.error("requestPublicViewUrl(), code={}, message={}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                    view.onFileFolderRequestPublicViewUrlFailed(folder, errorCode, message);
                }

            }
        });

    }

    /**
     * Same flow as shareFolder for one file. The share lists end up holding just this file.
     */
    @Override
    public void shareFile(final BinderFile file) {
        if (view != null) {
            view.showProgress();
        }

        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null);
        interactor.requestPublicViewUrl(file, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                if (view != null) {
                    view.hideProgress();
                    sharedFolders.clear();
                    sharedFiles.clear();
                    sharedPages.clear();
                    sharedFiles.add(file);
                    view.onFileFolderRequestPublicViewUrlSuccess(file, viewUrl, pictureUrl, downloadUrl);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                log.error("requestPublicViewUrl(), code={}, message={}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                    view.onFileFolderRequestPublicViewUrlFailed(file, errorCode, message);
                }

            }
        });
    }

    /**
     * Same flow for several files. addAll records every requested file, so sharing [a, b] leaves
     * sharedFiles as [a, b] and the other two lists empty.
     */
    @Override
    public void shareFiles(final List<BinderFile> files) {
        if (view != null) {
            view.showProgress();
        }

        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null);
        // Files and pages are separate arguments of requestPublicViewUrl. null for pages requests
        // links for the files only.
        interactor.requestPublicViewUrl(files, null, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                if (view != null) {
                    view.hideProgress();
                    sharedFolders.clear();
                    sharedFiles.clear();
                    sharedPages.clear();
                    sharedFiles.addAll(files);
                    view.onFileFolderRequestPublicViewUrlSuccess(files, viewUrl, pictureUrl, downloadUrl);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                log.error("requestPublicViewUrl(), code={}, message={}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                    view.onFileFolderRequestPublicViewUrlFailed(files, errorCode, message);
                }

            }
        });
    }

    /**
     * Mirror of shareFiles for pages: files are passed as null and the pages list is recorded in
     * sharedPages.
     */
    @Override
    public void sharePages(final List<BinderPage> pages) {
        if (view != null) {
            view.showProgress();
        }

        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null);
        interactor.requestPublicViewUrl(null, pages, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                if (view != null) {
                    view.hideProgress();
                    sharedFolders.clear();
                    sharedFiles.clear();
                    sharedPages.clear();
                    sharedPages.addAll(pages);
                    view.onFileFolderRequestPublicViewUrlSuccess(pages, viewUrl, pictureUrl, downloadUrl);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                log.error("requestPublicViewUrl(), code={}, message={}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                    view.onFileFolderRequestPublicViewUrlFailed(pages, errorCode, message);
                }

            }
        });
    }

    /**
     * Deletes the pages through a fresh interactor on the loaded binder. Failures are only logged.
     */
    @Override
    public void deletePages(List<BinderPage> pages) {
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null);
        interactor.deletePages(pages, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {

            }

            @Override
            public void onError(int errorCode, String message) {
                log.error("deleteFiles(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * Passes the fixed value 90L to rotateFile with no callback, so the outcome is not reported
     * here.
     */
    @Override
    public void rotateFile(BinderFile file) {
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null);
        interactor.rotateFile(file, 90L);
    }

    @Override
    public void rotatePages(List<BinderPage> pages) {
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null);
        interactor.rotatePages(pages, 90L);
    }

    /**
     * A null list is ignored. Each file gets its own rotateFile call on one shared interactor, so
     * three files produce three rotation requests.
     */
    @Override
    public void rotateFiles(List<BinderFile> files) {
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null);
        if (files != null) {
            for (BinderFile file : files) {
                interactor.rotateFile(file, 90L);
            }
        }
    }

    /**
     * Merges through a fresh interactor on the loaded binder. Neither callback acts on the
     * outcome.
     */
    @Override
    public void mergePages(List<BinderPage> pages, String newName) {
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null);
        interactor.mergePages(pages, newName, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    // OnBinderFileFolderCallback callback
    @Override
    public void onBinderFileOrderUpdated(BinderFolder folder) {
        // Order changes for other folders, or with a null folder, are ignored. equals is used so
        // that a different instance standing for the open folder still matches, and a null
        // currentFolder never matches.
        if (folder == null || !folder.equals(currentFolder)) {
            return;
        }

        if (view != null) {
            view.notifyFilesOrderUpdated();
        }
    }

    @Override
    public void onBinderFilesCreated(List<BinderFile> files) {
        // A null or empty list is dropped before the view is touched.
        if (files == null || files.isEmpty()) {
            return;
        }

        // Removes, in place, every file whose parent is not the open folder, so the caller's list
        // must support Iterator.remove and stays filtered afterwards. Example: if files from the
        // open folder A and from folder B arrive together, only A's reach notifyFilesItemsAdded.
        // The view is still called if every file was removed and the list is now empty.
        Iterator<BinderFile> iterator = files.iterator();
        while (iterator.hasNext()) {
            BinderFile file = iterator.next();
            if (!isFileInCurrentFolder(file)) {
                iterator.remove();
            }
        }

        if (view != null) {
            view.notifyFilesItemsAdded(files);
        }
    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> files) {
        // Unlike creation and update, deletions are passed to the view unfiltered, whichever
        // folder the files were in.
        if (files == null || files.isEmpty()) {
            return;
        }

        if (view != null) {
            view.notifyFilesItemsDeleted(files);
        }
    }

    @Override
    public void onBinderFoldersCreated(List<BinderFolder> folders) {
        if (folders == null || folders.isEmpty()) {
            return;
        }

        // Same in-place filter as onBinderFilesCreated, using the folder's parent.
        Iterator<BinderFolder> iterator = folders.iterator();

        while (iterator.hasNext()) {
            BinderFolder folder = iterator.next();
            if (!isFolderInCurrentFolder(folder)) {
                iterator.remove();
            }
        }

        if (view != null) {
            view.notifyFolderItemsAdded(folders);
        }
    }

    @Override
    public void onBinderFoldersDeleted(List<BinderFolder> folders) {
        if (folders == null || folders.isEmpty()) {
            return;
        }

        // The loop stops at the first deleted folder equal to the open one. Example: deleting [X,
        // current] sets the flag on the second element and opens current's parent, while deleting
        // [X] sends [X] to notifyFolderItemsDeleted unfiltered.
        boolean isCurrentFolderDeleted = false;

        Iterator<BinderFolder> iterator = folders.iterator();
        while (iterator.hasNext()) {
            BinderFolder folder = iterator.next();
            if (folder != null && folder.equals(currentFolder)) {
                isCurrentFolderDeleted = true;
                break;
            }

            if (!isFolderInCurrentFolder(folder)) {
                // do nothing now.
            }
        }

        // When the open folder is deleted, the view is not sent notifyFolderItemsDeleted; the
        // presenter navigates to the parent instead.
        if (isCurrentFolderDeleted) {
            if (currentFolder != null) {
                openFolder(currentFolder.getParent());
            }
        } else {
            if (view != null) {
                view.notifyFolderItemsDeleted(folders);
            }
        }
    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> files) {
        if (files == null || files.isEmpty()) {
            return;
        }

        // Filters in place to the open folder's files, as the creation handler does, so updates
        // elsewhere never reach notifyFilesItemsUpdated.
        Iterator<BinderFile> iterator = files.iterator();
        while (iterator.hasNext()) {
            BinderFile file = iterator.next();
            if (!isFileInCurrentFolder(file)) {
                iterator.remove();
            }
        }

        if (view != null) {
            view.notifyFilesItemsUpdated(files);
        }
    }

    @Override
    public void onBinderFoldersUpdated(List<BinderFolder> folders) {
        if (folders == null || folders.isEmpty()) {
            return;
        }

        // Same in-place filter for folders before notifyFolderItemsUpdated.
        Iterator<BinderFolder> iterator = folders.iterator();

        while (iterator.hasNext()) {
            BinderFolder folder = iterator.next();
            if (!isFolderInCurrentFolder(folder)) {
                iterator.remove();
            }
        }

        if (view != null) {
            view.notifyFolderItemsUpdated(folders);
        }
    }

    /**
     * Page creation, deletion and reorder events are not acted on by this presenter.
     */
    @Override
    public void onBinderPagesCreated(List<BinderPage> pages) {

    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> pages) {

    }

    @Override
    public void onBinderPageOrderUpdated() {

    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> pages) {
        // Turns page updates into updates of the files that own them, skipping null pages and
        // pages without a file, then reuses onBinderFilesUpdated for the folder filter. Each page
        // adds its file, so two updated pages of file F yield [F, F].
        if (pages == null || pages.isEmpty()) {
            return;
        }
        List<BinderFile> files = new ArrayList<BinderFile>();

        for (BinderPage page : pages) {
            if (page == null) {
                continue;
            }
            BinderFile file = page.getFile();
            if (file == null) {
                continue;
            }
            files.add(file);
        }
        onBinderFilesUpdated(files);
    }

    /**
     * Check whether the file to be updated in current folder.
     *
     * @param file which want to check.
     * @return <b>true</b> the file in current folder. <b>false</b> the file not in current folder.
     */
    private boolean isFileInCurrentFolder(BinderFile file) {
        // A null file is never in the current folder.
        if (file == null) {
            return false;
        }

        BinderFolder parentFolder = file.getParent();

        // The identity check also covers a file with no parent while no folder is open: both sides
        // are null, so the result is true. equals then matches distinct instances of the same
        // folder, and a null parent with an open folder gives false.
        if (currentFolder == parentFolder) {
            return true;
        }

        if (parentFolder != null && parentFolder.equals(currentFolder)) {
            return true;
        }

        return false;
    }

    /**
     * Check whether the folder to be updated in current folder.
     *
     * @param folder which want to check.
     * @return <b>true</b> the folder in current folder. <b>false</b> the folder not in current
     * folder.
     */
    private boolean isFolderInCurrentFolder(BinderFolder folder) {
        // Same rule as isFileInCurrentFolder, applied to the folder's own parent.
        if (folder == null) {
            return false;
        }
        BinderFolder parentFolder = folder.getParent();

        if (currentFolder == parentFolder) {
            return true;
        }

        if (parentFolder != null && parentFolder.equals(currentFolder)) {
            return true;
        }

        return false;
    }

    /**
     * Otto calls this for each ActionEvent posted while the presenter is registered, from
     * initialize until cleanup. Only the add-button case checks the arguments bundle for null, so
     * the other handled events must carry arguments.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {
            case ActionEvent.ACTION_ADD_BUTTON_CLICKED:
                Bundle data = event.getArguments();
                if (data != null) {
                    String fromTag = data.getString("REQUEST_FROM");
                    // Only add-button events whose REQUEST_FROM argument is "FILES" reach the
                    // view. Others with this id are ignored.
                    if ("FILES".equals(fromTag)) {
                        if (view != null) {
                            view.addPageButtonClicked();
                        }
                    }
                }
                break;
            case ActionEvent.ACTION_COPY_FILE_FROM_FILES_TO:
                // The destination folder arrives as a Parceler-wrapped BinderFolderVO, and a
                // missing one yields a null destFolder. The event source must be a UserBinder or
                // null for the cast to succeed.
                Parcelable binderFolderVOParcel = event.getArguments().getParcelable("BinderFolderVO");
                BinderFolderVO binderFolderVO = Parcels.unwrap(binderFolderVOParcel);
                BinderFolder destFolder = null;
                if (binderFolderVO != null) {
                    destFolder = binderFolderVO.toBinderFolder();
                }
                UserBinder destBinder = (UserBinder) event.getSource();
                // A null source reaches the paste method as a null destBinder, which only clears
                // the copied selection.
                pasteCopiedFiles(destBinder, destFolder);
                break;
            case ActionEvent.ACTION_COPY_PAGE_FROM_FILES_TO:
                // These locals were declared in the copy-file case. A switch body is one scope, so
                // later cases reuse them and reassign each before use.
                binderFolderVOParcel = event.getArguments().getParcelable("BinderFolderVO");
                binderFolderVO = Parcels.unwrap(binderFolderVOParcel);
                destFolder = null;
                if (binderFolderVO != null) {
                    destFolder = binderFolderVO.toBinderFolder();
                }
                destBinder = (UserBinder) event.getSource();
                pasteCopiedPages(destBinder, destFolder);
                break;
            case ActionEvent.ACTION_MOVE_FILE_FROM_FILES_TO:
                binderFolderVOParcel = event.getArguments().getParcelable("BinderFolderVO");
                binderFolderVO = Parcels.unwrap(binderFolderVOParcel);
                destFolder = null;
                if (binderFolderVO != null) {
                    destFolder = binderFolderVO.toBinderFolder();
                }
                destBinder = (UserBinder) event.getSource();
                pasteMovedFiles(destBinder, destFolder);
                break;
            case ActionEvent.ACTION_MOVE_PAGE_FROM_FILES_TO:
                binderFolderVOParcel = event.getArguments().getParcelable("BinderFolderVO");
                binderFolderVO = Parcels.unwrap(binderFolderVOParcel);
                destFolder = null;
                if (binderFolderVO != null) {
                    destFolder = binderFolderVO.toBinderFolder();
                }
                destBinder = (UserBinder) event.getSource();
                pasteMovedPages(destBinder, destFolder);
                break;
            case ActionEvent.ACTION_INVITEE_MEMBER_TO_SHARE_PUBLIC_LINK:
                // Only mode 3 sends email; any other value does nothing.
                int pasteMode = event.getArguments().getInt("email_public_link_type");
                if (pasteMode == 3) {
                    // The source is cast through the raw List type. Each contact's email is
                    // collected, and a null source gives an empty list, which is still passed on.
                    List<ContactInfo<?>> inviteeList = (List) event.getSource();
                    List<String> emails = new ArrayList<String>();
                    if (inviteeList != null) {
                        for (ContactInfo<?> invite : inviteeList) {
                            emails.add(invite.getEmail());
                        }
                    }
                    if (view != null) {
                        view.cancelButtonPressed();
                    }
                    BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
                    interactor.init(binderObject, null);
                    // Emails links for the last successful share, which the share methods recorded
                    // in the three shared lists. This interactor is initialised on binderObject
                    // from initialize, not on binderInteractor.getBinder().
                    interactor.emailPublicViewUrl(sharedFolders, sharedFiles, sharedPages, emails, null, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            log.debug("emailPublicViewUrl onCompleted");
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            log.error("emailPublicViewUrl errorCode = {}, message = {}", errorCode, message);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Paste copied files to destination binder.
     *
     * @param destBinder Destination binder
     * @param destFolder Destination Folder
     */
    private void pasteCopiedFiles(final UserBinder destBinder, final BinderFolder destFolder) {
        // A missing destination or an empty selection clears copiedFiles and returns. Otherwise
        // both callbacks clear it, so each copy selection is pasted at most once.
        if (destBinder == null || copiedFiles == null) {
            copiedFiles = null;
            return;
        }
        showProgress();
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null);
        // The argument order here is files, destination binder, destination folder; moveFiles
        // below takes the folder before the binder.
        interactor.copyFiles(copiedFiles, destBinder, destFolder, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void object) {
                copiedFiles = null;
                hideProgress();
                if (view != null) {
                    view.onFileCopySuccess(destBinder);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                copiedFiles = null;
                hideProgress();
                if (view != null) {
                    view.onFileCopyFailed();
                }
                log.error("Error when copyFiles: errorCode = {}, message = {}", errorCode, message);
            }

        });
    }

    /**
     * Paste copied pages to destination binder.
     *
     * @param destBinder Destination binder
     * @param destFolder Destination Folder
     */
    private void pasteCopiedPages(final UserBinder destBinder, final BinderFolder destFolder) {
        // Same one-shot rule as pasteCopiedFiles. The two boolean flags are passed to copyPages as
        // given.
        if (destBinder == null || copiedPages == null) {
            copiedPages = null;
            return;
        }

        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null);
        interactor.copyPages(copiedPages, destBinder, destFolder, true, false, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void var) {
                if (view != null) {
                    view.onFileCopySuccess(destBinder);
                }
                hideProgress();
                copiedPages = null;
            }

            @Override
            public void onError(int errorCode, String message) {
                log.error("copyPages errorCode = {}, message = {}", errorCode, message);
                if (view != null) {
                    view.onFileCopyFailed();
                }
                hideProgress();
                copiedPages = null;
            }
        });
    }

    /**
     * Paste moved files to destination binder.
     *
     * @param destBinder Destination binder
     * @param destFolder Destination Folder
     */
    private void pasteMovedFiles(UserBinder destBinder, final BinderFolder destFolder) {
        // Bails out and clears movedFiles when there is no destination or nothing to move. Only
        // after that check does the view's cancel action run and the move start.
        if (destBinder == null || movedFiles == null) {
            movedFiles = null;
            return;
        }
        if (view != null) {
            view.cancelButtonPressed();
        }
        showProgress();
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null);
        // The argument order is files, destination folder, destination binder, the reverse of
        // copyFiles.
        interactor.moveFiles(movedFiles, destFolder, destBinder, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void object) {
                movedFiles = null;
                hideProgress();
                if (view != null) {
                    view.onFileMoveSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                movedFiles = null;
                hideProgress();
                if (view != null) {
                    view.onFileMoveFailed();
                }
                log.error("Error when moveFiles: errorCode = {}, message = {}", errorCode, message);
            }

        });
    }

    /**
     * Paste moved pages to destination binder.
     *
     * @param destBinder Destination binder
     * @param destFolder Destination Folder
     */
    private void pasteMovedPages(UserBinder destBinder, BinderFolder destFolder) {
        // Also bails out when binderInteractor is null, as it is after cleanup.
        if (destBinder == null || movedPages == null || binderInteractor == null) {
            movedPages = null;
            return;
        }
        if (view != null) {
            view.cancelButtonPressed();
        }

        // The name comes from the first moved page's file, so movedPages must be non-empty and its
        // first page must have a file. Pages taken from "scan.pdf" are passed newFileName
        // "scan.pdf".
        String newFileName = movedPages.get(0).getFile().getName();
        showProgress();
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null);
        interactor.movePages(movedPages, destFolder, destBinder, true, false, newFileName, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void var) {
                movedPages = null;
                hideProgress();
                if (view != null) {
                    view.onFileMoveSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                movedPages = null;
                hideProgress();
                if (view != null) {
                    view.onFileMoveFailed();
                }
                log.error("Error when moveFiles: errorCode = {}, message = {}", errorCode, message);
            }

        });
    }

    @Override
    public List<BinderPageElement> getPageElements(BinderPage page) {
        // Starts the element retrieval and returns pageElements at once. The result holds this
        // page's list only if onCompleted ran before retrieveElements returned. Otherwise it is
        // null or the list stored by an earlier call.
        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);
        interactor.retrieveElements(new Interactor.Callback<List<BinderPageElement>>() {
            @Override
            public void onCompleted(List<BinderPageElement> list) {
                pageElements.set(list);
            }

            @Override
            public void onError(int errorCode, String message) {
                log.error("retrieveElements(), errorCode={}, message={}", errorCode, message);
            }
        });
        return pageElements.get();
    }

    @Override
    public void requestDownloadUrl(final String url, BinderResource resource) {
        // Returns without a callback for a null resource, and does nothing while binderInteractor
        // is null.
        if (resource == null) {
            return;
        }
        final String subPath = resource.getName();
        if (binderInteractor != null) {
            showProgress();
            // The public view URL is fetched only for its token; the returned downloadUrl is not
            // passed on itself.
            binderInteractor.fetchPublicViewUrl(resource, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                    log.debug("fetchPublicViewUrlForShare viewUrl {} pictureUrl {}", viewUrl, pictureUrl);
                    // Example: domain D, objectId "B1", url "/f/2" and a downloadUrl ending in
                    // "&t=XYZ" give D + "/board/B1/f/2&t=XYZ". downloadUrl must contain "&t=",
                    // otherwise lastIndexOf returns -1 and substring throws.
                    String dUrl = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + objectId + url;
                    String token = downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                    dUrl += token;
                    if (view != null) {
                        view.onRequestDownloadUrlSuccess(dUrl, subPath);
                    }
                    hideProgress();
                }

                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                    log.error("fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, message);
                    if (view != null) {
                        view.onRequestDownloadUrlFailed(errorCode, message);
                    }
                    hideProgress();
                }
            });
        }
    }

    /**
     * Returns at once for a null or empty list. The save name comes from the first page only,
     * while the public view URL request covers every page.
     */
    @Override
    public void requestDownloadUrl(final String url, List<BinderPage> pages, final boolean isOriginal) {
        if (pages == null || pages.isEmpty()) {
            return;
        }
        // The first page must be non-null. Its file may be null, and the page's sequence number
        // then names the download.
        BinderPage page = pages.get(0);
        BinderFile file = page.getFile();
        String name = null;
        if (file != null) {
            name = file.getName();
        }
        // Fail to get file name
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(page.getSequence());
        }

        // Video pages get an .mp4 extension
        if(page.getType() == 70){
            name+= ".mp4";
        }
        // Add file type to filename
        if (!isOriginal) {
            // For a converted download, everything from the first dot on is replaced by ".pdf".
            // Example: "report.v2.docx" becomes "report.pdf". A nameless page with sequence 3
            // becomes "3.pdf", and as a video page its "3.mp4" is likewise cut back and ends as
            // "3.pdf".
            if (name.contains(".")) {
                name = name.substring(0, name.indexOf("."));
            }
            name += ".pdf";
        }
        final String subPath = name;
        if (view != null) {
            view.showProgress();
        }

        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null);
        interactor.requestPublicViewUrl(null, pages, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                log.debug("requestPublicViewUrl viewUrl {} pictureUrl {}", viewUrl, pictureUrl);
                // Same URL construction and "&t=" requirement as the resource overload. Here,
                // though, progress is hidden only while a view is attached, together with the
                // result.
                String dUrl = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + objectId + url;
                String token = downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                dUrl += token;
                if (view != null) {
                    view.hideProgress();
                    view.onRequestDownloadUrlSuccess(dUrl, subPath);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                log.error("requestPublicViewUrl(), code={}, message={}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                    view.onRequestDownloadUrlFailed(errorCode, message);
                }

            }
        });
    }

    @Override
    public boolean handleShareResource(final String viewUrl, final String pictureUrl, final String downloadUrl) {
        // Returns true when a ShareResourceCallback is registered with MXUICustomizer, passing it
        // the view and download URLs. false tells the caller that no handler took the share.
        ShareResourceCallback applicationDelegate = MXUICustomizer.getShareResourceCallback();
        if (applicationDelegate != null) {
            applicationDelegate.shareResource(viewUrl, downloadUrl);
            return true;
        } else
            return false;
    }

    @Override
    public boolean handleShareResourceFailed(int err, String message) {
        // Same lookup for failures: true only when a registered callback received the error code
        // and message.
        ShareResourceCallback applicationDelegate = MXUICustomizer.getShareResourceCallback();
        if (applicationDelegate != null) {
            applicationDelegate.shareResourceFailed(err, message);
            return true;
        } else
            return false;
    }

    @Override
    public boolean canWrite() {
        // false until initialize supplies a binder object. After that, access types of 200 and
        // above return true.
        if (binderObject == null) {
            return false;
        }
        return binderObject.getAccessType() >= 200;
    }

    @Override
    public void cancelUploadingFile(BinderFile file){
        // Forwards to the long-lived interactor only between initialize and cleanup. The result is
        // only logged, as info or error.
        if(fileFolderInteractor != null){
            fileFolderInteractor.cancelUploadingFile(file, new Interactor.Callback<Void>() {
                public void onCompleted(Void var) {
                    log.info("cancelUploadingFile(), success!");
                }

                public void onError(int errorCode, String message) {
                    log.error("cancelUploadingFile(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }
}
