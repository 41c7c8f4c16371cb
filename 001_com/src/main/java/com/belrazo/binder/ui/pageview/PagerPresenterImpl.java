package com.belrazo.binder.ui.pageview;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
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
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PageViewInteractor;
import com.belrazo.binder.model.interactor.PageViewInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.ShareResourceCallback;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.squareup.otto.Subscribe;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the page-element source for the page UI as well as the presenter. Every file and page
 * change notification from the interactors has an empty body here.
 */
public class PagerPresenterImpl
        implements BinderFileFolderInteractor.OnBinderFilePageCallback, PageElementsDataProvider,
                PagerPresenter {
    private static final Logger logger = LoggerFactory.getLogger(PagerPresenterImpl.class);
    /**
     * Null before onViewCreate and after onViewDestroy. Every asynchronous callback checks it, so
     * results that arrive after the view detaches are dropped without error.
     */
    private PagerView view;
    /**
     * Created in initialize and set to null in cleanup. The createTodo and setLocalMode methods
     * call it without a null check, so they need initialize first and no cleanup yet.
     */
    private PageViewInteractor pageViewInteractor;
    /**
     * Loaded with objectId in onViewCreate. requestDownloadUrl for a resource does nothing once
     * cleanup has set this to null.
     */
    private BinderInteractor binderInteractor;
    /**
     * Cached in initialize so that onViewCreate can load the binder without the original data
     * object.
     */
    private String objectId;
    /**
     * Written by the retrieveElements callback and read by getPageElements. It is reset to null in
     * cleanup.
     */
    private AtomicReference<List<BinderPageElement>> pageElements = new AtomicReference<>();
    /**
     * Scopes the interactors that are created per request, and supplies the object id used when
     * building download URLs.
     */
    private BinderObject binderObject;
    /**
     * Resource from the last successful shareFile. The type 2 invite event emails its link and
     * then resets it to null.
     */
    private BinderResource sharedResource = null;
    /**
     * One-element list from the last successful sharePage. The type 1 invite event emails its link
     * and then resets it to null.
     */
    private List<BinderPage> sharedPages = null;

    /**
     * Sets up the page-view interactor with this presenter as its listener, records the binder and
     * its id, and subscribes to the bus. It must come before any other call.
     */
    @Override
    public void initialize(BinderObject data) {
        binderObject = data;
        pageViewInteractor = new PageViewInteractorImpl();
        pageViewInteractor.init(data, this);

        binderInteractor = new BinderInteractorImpl();
        objectId = data.getObjectId();

        // Without this registration, onSubscribeEvent never receives ActionEvents. It is paired
        // with the unregister call in cleanup.
        BusProvider.getInstance().register(this);
    }

    /**
     * The null checks make a second cleanup skip the interactor teardown. The shared-link state
     * and cached elements are dropped, so a pending invite after cleanup finds nothing to email.
     */
    @Override
    public void cleanup() {
        if (pageViewInteractor != null) {
            pageViewInteractor.cleanup();
            pageViewInteractor = null;
        }

        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        sharedResource = null;
        sharedPages = null;
        pageElements.set(null);

        BusProvider.getInstance().unregister(this);
    }

    /**
     * Attaches the view and starts loading the binder. binderInteractor comes from initialize, so
     * that call must come first.
     */
    @Override
    public void onViewCreate(PagerView view) {
        this.view = view;

        // No listener is passed, so the load result reaches this presenter only through later
        // calls such as getBinder.
        binderInteractor.init(null);
        binderInteractor.load(objectId);
    }

    /**
     * Only the view reference is dropped. The interactors stay alive, so their callbacks still run
     * but skip every view update.
     */
    @Override
    public void onViewDestroy() {
        view = null;
    }

    /**
     * Requests a public link for a single page through a fresh interactor. The progress shown here
     * is hidden in both outcomes.
     */
    @Override
    public void sharePage(final BinderPage page) {
        if (view != null) {
            view.showProgress();
        }

        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderObject, null);
        interactor.requestPublicViewUrl(null, Arrays.asList(page),
                new OnRequestPublicViewUrlCallback() {
                    @Override
                    public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl,
                            String downloadUrl) {
                        if (view != null) {
                            view.hideProgress();
                            view.onPagePublicViewUrlRequestSuccess(page, viewUrl, pictureUrl,
                                    downloadUrl);
                        }

                        // Stored even when the view has gone, so a later invite event can still
                        // email this page's link. A failure leaves the earlier value unchanged.
                        sharedPages = Arrays.asList(page);
                    }

                    @Override
                    public void onRequestPublicViewUrlFailed(int code, String message) {
                        if (view != null) {
                            view.hideProgress();
                            view.onPagePublicViewUrlRequestFailed(code, message);
                        }
                    }
                });
    }

    /**
     * Shares a file through its original resource. A null file or a missing resource is only
     * logged, and no progress is shown for it.
     */
    @Override
    public void shareFile(final BinderFile file) {
        if (file == null) {
            logger.warn("< file> cannot be null!");
            return;
        }

        final BinderResource res = file.getOriginalResource();
        if (res == null) {
            logger.warn("No original resource found!");
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        // A short-lived interactor is loaded with the binder id for this one request. Both
        // callbacks call its cleanup, because nothing else holds a reference to it.
        final BinderInteractor interactor = new BinderInteractorImpl();
        interactor.init(null);
        interactor.load(binderObject.getObjectId());
        interactor.fetchPublicViewUrl(res, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl,
                    String downloadUrl) {
                interactor.cleanup();

                if (view != null) {
                    view.hideProgress();
                    view.onResourcePublicViewUrlRequestSuccess(file, viewUrl, pictureUrl,
                            downloadUrl);
                }

                // Kept for the type 2 invite email. It is set only on success, so a failed share
                // keeps any earlier resource.
                sharedResource = res;
            }

            @Override
            public void onRequestPublicViewUrlFailed(int code, String message) {
                interactor.cleanup();

                if (view != null) {
                    view.hideProgress();
                    view.onResourcePublicViewUrlRequestFailed(code, message);
                }
            }
        });
    }

    /**
     * Renames a page and asks the view to refresh its title on success. Errors are only logged,
     * and the view is not told about them.
     */
    @Override
    public void renamePage(BinderPage page, String newName) {
        if (page == null) {
            logger.warn("<page> cannot be null!");
            return;
        }

        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);
        // Callback exposes onError and onCompleted. The helper method in the anonymous class runs
        // only because onCompleted forwards to it.
        interactor.rename(newName, new Interactor.Callback<Void>() {

            public void onRenameSuccess(Void response) {
                logger.info("rename(), success!");
                if (view != null) {
                    view.refreshTitle();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("rename(), errorCode={}, message={}", errorCode, message);
            }

            @Override
            public void onCompleted(Void response) {
                onRenameSuccess(response);
            }
        });
    }

    /**
     * A page is first checked by BinderPageUtil.canRotate. A page with elements asks the view for
     * confirmation, and the view is expected to answer through rotatePageConfirmed. For example, a
     * page with 3 elements shows the prompt, while a page with 0 elements rotates at once.
     */
    @Override
    public void rotatePage(BinderPage page) {
        if (page == null) {
            logger.warn("<page> cannot be null!");
            return;
        }

        if (!BinderPageUtil.canRotate(page)) {
            logger.warn("The page cannot be rotated!");
            return;
        }

        if (page.getElementCount() > 0) {
            if (view != null) {
                view.showRotatePageConfirm(page);
            }
        } else {
            rotatePageConfirmed(page);
        }
    }

    /**
     * Performs the rotation without any further checks. Success and failure are only logged.
     */
    @Override
    public void rotatePageConfirmed(BinderPage page) {
        if (page == null) {
            logger.warn("<page> cannot be null!");
            return;
        }

        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);
        // The amount is fixed at 90L, so each confirmed call requests the same single step.
        interactor.rotate(90L, new Interactor.Callback<Void>() {

            public void onRotateSuccess(Void response) {
                logger.info("rotate() success!");
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("rotate(), errorCode={}, message={}", errorCode, message);
            }

            @Override
            public void onCompleted(Void response) {
                onRotateSuccess(response);
            }
        });
    }

    /**
     * Same pattern as renamePage, but a BinderFileFolderInteractor scoped to binderObject renames
     * the file.
     */
    @Override
    public void renameFile(BinderFile file, String newName) {
        if (file == null) {
            logger.warn("< file> cannot be null!");
            return;
        }

        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderObject, null);
        interactor.renameFile(file, newName, new Interactor.Callback<Void>() {

            public void onRenameFileSuccess(Void response) {
                logger.info("renameFile(), success!");
                if (view != null) {
                    view.refreshTitle();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("renameFile(), errorCode={}, message={}", errorCode, message);
            }

            @Override
            public void onCompleted(Void response) {
                onRenameFileSuccess(response);
            }
        });
    }

    /**
     * Deletes a single file as a one-element list. Neither outcome is reported to the view by this
     * method.
     */
    @Override
    public void deleteFile(BinderFile file) {
        if (file == null) {
            logger.warn("< file> cannot be null!");
            return;
        }

        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderObject, null);
        interactor.deleteFiles(Arrays.asList(file), new Interactor.Callback<Void>() {

            public void onDeleteFileSuccess(Void response) {
                logger.error("deleteFile(), success!");
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("deleteFile(), errorCode={}, message={}", errorCode, message);
            }

            @Override
            public void onCompleted(Void response) {
                onDeleteFileSuccess(response);
            }
        });
    }

    @Override
    public void createTodo(String title, final BinderFile file) {
        pageViewInteractor.createTodo(title, new Interactor.Callback<BinderTodo>() {

            public void onTodoCreated(final BinderTodo todo) {
                if (todo != null) {
                    TodoProfileInteractor interactor = new TodoProfileInteractorImpl();
                    interactor.init(todo, null);

                    // createReferences takes generic entities, so the file is wrapped in an
                    // EntityBase list.
                    List<EntityBase> files = new ArrayList<EntityBase>();
                    files.add(file);
                    interactor.createReferences(files, new Interactor.Callback<Void>() {

                        public void onReferencesCreated(Void response) {
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                        }

                        @Override
                        public void onCompleted(Void response) {
                            onReferencesCreated(response);
                        }
                    });
                }

                if (view != null) {
                    view.onBinderTodoRequestSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("createTodo(), errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    view.onBinderTodoRequestFailed(errorCode, message);
                }
            }

            @Override
            public void onCompleted(BinderTodo response) {
                onTodoCreated(response);
            }
        });
    }

    /**
     * Same two steps as the file overload, attaching the page instead. This overload never
     * notifies the view of either outcome; failures are only logged.
     */
    @Override
    public void createTodo(String title, final BinderPage page) {
        pageViewInteractor.createTodo(title, new Interactor.Callback<BinderTodo>() {

            public void onTodoCreated(final BinderTodo todo) {
                if (todo != null) {
                    TodoProfileInteractor interactor = new TodoProfileInteractorImpl();
                    interactor.init(todo, null);

                    List<EntityBase> pages = new ArrayList<EntityBase>();
                    pages.add(page);
                    interactor.createReferences(pages, new Interactor.Callback<Void>() {

                        public void onReferencesCreated(Void response) {
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                        }

                        @Override
                        public void onCompleted(Void response) {
                            onReferencesCreated(response);
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("createTodo(), errorCode={}, message={}", errorCode, message);
            }

            @Override
            public void onCompleted(BinderTodo response) {
                onTodoCreated(response);
            }
        });
    }

    /**
     * Forwards the flag to the page-view interactor. Both outcomes are logged at info level, and
     * the view is not told.
     */
    @Override
    public void setLocalMode(boolean local) {
        pageViewInteractor.setLocalMode(local, new Interactor.Callback<Void>() {

            public void onLocalModeSet(Void response) {
                logger.info("setLocalMode(), completed!");
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.info("setLocalMode(), errorCode={}, message={}", errorCode, message);
            }

            @Override
            public void onCompleted(Void response) {
                onLocalModeSet(response);
            }
        });
    }

    /**
     * Opens the web editor on a page's stored content. Pages with no original document name, or
     * whose name ends in .eml or .html, are ignored. For example, "notes.txt" goes ahead and
     * "mail.eml" returns at once.
     */
    @Override
    public void editWebNote(final BinderPage page) {
        if (page == null) {
            return;
        }

        String docName = page.getOriginalDocumentName();
        if (docName == null || docName.endsWith(".eml") || docName.endsWith(".html")) {
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        // The download delivers a local file path as the result. Progress is hidden on both error
        // and completion.
        page.downloadVectorPath(new EntityBase.OnDownloadListener() {

            @Override
            public void onProgressUpdate(String requestId, long downloadedBytes, long totalBytes) {

            }

            @Override
            public void onError(String requestId, int errorCode, String errorMessage) {
                logger.error("downloadVectorPath(), errorCode={}, errorMessage={}", errorCode,
                        errorMessage);
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onComplete(String requestId, String result) {
                logger.info("downloadVectorPath(), result={}", result);

                // With no view attached, the downloaded file is not read at all.
                if (view != null) {
                    view.hideProgress();

                    // Returns null when the path is empty. Lines are joined with no separator.
                    String content = readWebContent(result);
                    view.openWebEditor(page, content);
                }
            }
        });
    }

    /**
     * The true flag asks for the page editor and false removes it. Both directions only log their
     * outcome.
     */
    @Override
    public void lockWebEditor(BinderPage page, boolean lock) {
        if (page == null) {
            logger.warn("lockWebEditor(), <page> cannot be null!");
            return;
        }

        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);

        if (lock) {
            interactor.requestPageEditor(new Interactor.Callback<Void>() {

                public void onPageEditorRequested(Void response) {
                    logger.info("requestPageEditor(), completed!");
                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("requestPageEditor(), errorCode={}, message={}", errorCode,
                            message);
                }

                @Override
                public void onCompleted(Void response) {
                    onPageEditorRequested(response);
                }
            });
        } else {
            interactor.removePageEditor(new Interactor.Callback<Void>() {

                public void onPageEditorRemoved(Void response) {
                    logger.info("removePageEditor(), completed!");
                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("removePageEditor(), errorCode={}, message={}", errorCode,
                            message);
                }

                @Override
                public void onCompleted(Void response) {
                    onPageEditorRemoved(response);
                }
            });
        }
    }

    /**
     * Uploads an edited local file as the page's new vector content. An empty path or a null page
     * is rejected before any interactor is created.
     */
    @Override
    public void updateWebNote(BinderPage page, String path) {
        if (page == null || StringUtils.isEmpty(path)) {
            logger.warn("updateWebNote(), <page> or <path> cannot be null!");
            return;
        }

        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);
        interactor.updateVector(path, true, new Interactor.Callback<Void>() {

            public void onVectorUpdated(Void response) {
                logger.info("updateVector(), completed!");
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("updateVector(), errorCode={}, message={}", errorCode, message);
            }

            @Override
            public void onCompleted(Void response) {
                onVectorUpdated(response);
            }
        });
    }

    /**
     * This and the following change notifications are left empty, so the view is not refreshed
     * through this listener.
     */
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
     * Otto delivers events here only between initialize and cleanup. Ids not listed in the switch
     * are ignored.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        int id = event.getId();
        switch (id) {
            case ActionEvent.ACTION_SAVE_AND_SHARE_BELRAZO_CLIP:
                handleSharePageEvent(event);
                break;
            case ActionEvent.ACTION_COPY_PAGE_TO:
                handleCopyPageEvent(event);
                break;
            case ActionEvent.ACTION_COPY_FILE_TO:
                handleCopyFileEvent(event);
                break;
            case ActionEvent.ACTION_INVITEE_MEMBER_TO_SHARE_PUBLIC_LINK:
                // Type 2 means a shared file resource and type 1 means shared pages, as the later
                // comment says. Any other value falls through to the break without sending
                // anything.
                int type = event.getArguments()
                        .getInt("email_public_link_type");
                List<ContactInfo<?>> inviteeList = (List<ContactInfo<?>>) event.getSource();
                event.getArguments()
                        .getString("email_public_link_url");
                // A null contact list gives an empty email list, and the email request still goes
                // ahead with it.
                List<String> emails = new ArrayList<>();
                if (inviteeList != null) {
                    for (ContactInfo<?> invite : inviteeList) {
                        emails.add(invite.getEmail());
                    }
                }

                // 2: a shared file resource, 1: shared pages
                if (type == 2) {
                    // An invite that arrives with no successful shareFile before it is dropped
                    // without notice.
                    if (sharedResource == null) {
                        return;
                    }
                    BinderInteractor interactor = new BinderInteractorImpl();
                    interactor.init(null);
                    // The resource is cleared on both success and error, so emailing the link
                    // again needs a new shareFile.
                    interactor.emailPublicViewUrl(sharedResource, emails, null,
                            new Interactor.Callback<Void>() {

                                public void onEmailSent(Void response) {
                                    logger.debug("emailPublicViewUrl onCompleted");
                                    sharedResource = null;
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    logger.error("emailPublicViewUrl errorCode = {}, message = {}",
                                            errorCode,
                                            message);
                                    sharedResource = null;
                                }

                                @Override
                                public void onCompleted(Void response) {
                                    onEmailSent(response);
                                }
                            });
                } else if (type == 1) {
                    // An invite that arrives with no successful sharePage before it is dropped
                    // without notice. The list is cleared in both callbacks.
                    if (sharedPages == null) {
                        return;
                    }
                    BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
                    interactor.init(binderObject, null);
                    interactor.emailPublicViewUrl(null, null, sharedPages, emails, null,
                            new Interactor.Callback<Void>() {

                                public void onEmailSent(Void response) {
                                    logger.debug("emailPublicViewUrl onCompleted");
                                    sharedPages = null;
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    logger.error("emailPublicViewUrl errorCode = {}, message = {}",
                                            errorCode,
                                            message);
                                    sharedPages = null;
                                }

                                @Override
                                public void onCompleted(Void response) {
                                    onEmailSent(response);
                                }
                            });
                }
                break;
        }
    }

    /**
     * Copies a page to another binder when the event comes from the page-view module and carries a
     * BinderPageVO.
     */
    private void handleCopyPageEvent(ActionEvent event) {
        Bundle args = event.getArguments();
        if (args != null) {
            int module = args.getInt("action_module");
            if (module == AppDefs.ModuleName.PAGE_VIEW) {
                Object entity = Parcels.unwrap(args.getParcelable("entity"));
                if (entity instanceof BinderPageVO) {
                    // Only the item id and object id are set on this page before it is passed to
                    // copyPages.
                    BinderPage page = new BinderPage();
                    page.setId(((BinderPageVO) entity).getItemId());
                    page.setObjectId(((BinderPageVO) entity).getObjectId());

                    // A missing BinderFolderVO leaves targetFolder null, and that null is passed
                    // to copyPages as is.
                    BinderFolderVO folderVO = ((BinderFolderVO) Parcels
                            .unwrap(event.getArguments().getParcelable("BinderFolderVO")));
                    BinderFolder targetFolder = null;
                    if (folderVO != null) {
                        targetFolder = folderVO.toBinderFolder();
                    }

                    // The destination binder travels as the event source, and the cast assumes it
                    // is a UserBinder.
                    UserBinder targetBinder = (UserBinder) event.getSource();
                    BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
                    interactor.init(binderObject, null);
                    interactor.copyPages(Arrays.asList(page), targetBinder, targetFolder, true,
                            false, new Interactor.Callback<Void>() {
                                public void onPageCopied(Void response) {
                                    if (view != null) {
                                        view.onBinderPageCopyRequestSuccess();
                                    }
                                }

                                @Override
                                public void onError(int i, String s) {
                                    if (view != null) {
                                        view.onBinderPageCopyRequestFailed(i, s);
                                    }
                                }

                                @Override
                                public void onCompleted(Void response) {
                                    onPageCopied(response);
                                }
                            });
                }
            }
        }
    }

    /**
     * File counterpart of handleCopyPageEvent. It uses the same module check, the same optional
     * target folder and the same view notifications, but calls copyFiles.
     */
    private void handleCopyFileEvent(ActionEvent event) {
        Bundle args = event.getArguments();
        if (args != null) {
            int module = args.getInt("action_module");
            if (module == AppDefs.ModuleName.PAGE_VIEW) {
                Object entity = Parcels.unwrap(args.getParcelable("entity"));
                if (entity instanceof BinderFileVO) {
                    // The file is rebuilt from its id and object id alone.
                    BinderFile file = new BinderFile();
                    file.setId(((BinderFileVO) entity).getItemId());
                    file.setObjectId(((BinderFileVO) entity).getObjectId());

                    BinderFolderVO folderVO = ((BinderFolderVO) Parcels
                            .unwrap(event.getArguments().getParcelable("BinderFolderVO")));
                    BinderFolder targetFolder = null;
                    if (folderVO != null) {
                        targetFolder = folderVO.toBinderFolder();
                    }

                    UserBinder targetBinder = (UserBinder) event.getSource();
                    BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
                    interactor.init(binderObject, null);
                    interactor.copyFiles(Arrays.asList(file), targetBinder, targetFolder,
                            new Interactor.Callback<Void>() {
                                public void onFileCopied(Void response) {
                                    if (view != null) {
                                        view.onBinderFileCopyRequestSuccess();
                                    }
                                }

                                @Override
                                public void onError(int i, String s) {
                                    if (view != null) {
                                        view.onBinderFileCopyRequestFailed(i, s);
                                    }
                                }

                                @Override
                                public void onCompleted(Void response) {
                                    onFileCopied(response);
                                }
                            });
                }
            }
        }
    }

    /**
     * Reads a UTF-8 text file into a string, joining lines without separators, so the lines "a"
     * and "b" become "ab". An empty path returns null. On an IOException it returns whatever was
     * read before the error, which can be an empty string.
     */
    private String readWebContent(String vectorPath) {
        if (StringUtils.isEmpty(vectorPath)) {
            logger.warn("readWebContent(), <vectorPath> is empty!");
            return null;
        }

        String readString = null;
        StringBuilder data = new StringBuilder();
        BufferedReader bufferReader = null;

        try {
            bufferReader =
                    new BufferedReader(new InputStreamReader(new FileInputStream(vectorPath),
                            "UTF-8"));
            readString = bufferReader.readLine();
            while (readString != null) {
                data.append(readString);
                readString = bufferReader.readLine();
            }

            bufferReader.close();
        } catch (IOException e) {
            // The finally block closes the reader when an exception skipped the close inside the
            // try.
            logger.error("readWebContent()", e);
        } finally {
            if (bufferReader != null) {
                try {
                    bufferReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data.toString();
    }

    /**
     * Each call starts a retrieval whose callback replaces the shared list. The returned value is
     * read from that same reference, so it is null if no retrieval has stored a list yet.
     */
    @Override
    public List<BinderPageElement> getPageElements(BinderPage page) {
        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);
        interactor.retrieveElements(new Interactor.Callback<List<BinderPageElement>>() {
            public void onElementsRetrieved(List<BinderPageElement> response) {
                pageElements.set(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("retrieveElements(), errorCode={}, message={}", errorCode, message);
            }

            @Override
            public void onCompleted(List<BinderPageElement> response) {
                onElementsRetrieved(response);
            }
        });
        // Returns whatever the callback has stored so far
        return pageElements.get();
    }
    /**
     * Hands the view and download URLs to the globally registered ShareResourceCallback; the
     * picture URL is not passed on. It returns false when no callback is registered.
     */
    @Override
    public boolean handleShareResource(String viewUrl, String pictureUrl, String downloadUrl) {
        ShareResourceCallback shareResourceCallback = MXUICustomizer.getShareResourceCallback();
        if (shareResourceCallback != null) {
            shareResourceCallback.shareResource(viewUrl, downloadUrl);
        } else {
            return false;
        }

        return true;
    }

    /**
     * Failure counterpart of handleShareResource. It returns false when no callback is registered,
     * and true after forwarding the code and message.
     */
    @Override
    public boolean handleShareResourceFailed(int code, String message) {
        ShareResourceCallback shareResourceCallback = MXUICustomizer.getShareResourceCallback();
        if (shareResourceCallback != null) {
            shareResourceCallback.shareResourceFailed(code, message);
        } else {
            return false;
        }

        return true;
    }

    /**
     * Builds a direct download URL for a resource. The view receives the resource name as the file
     * name to save under.
     */
    @Override
    public void requestDownloadUrl(final String url, BinderResource resource) {
        if (resource == null) {
            return;
        }

        final String subPath = resource.getName();
        // After cleanup this branch is skipped, so no progress is shown and no result ever reaches
        // the view.
        if (binderInteractor != null) {
            if (view != null) {
                view.showProgress();
            }

            binderInteractor.fetchPublicViewUrl(resource, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl,
                        String downloadUrl) {
                    logger.debug("fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}",
                            viewUrl, pictureUrl, downloadUrl);

                    // Domain, "/board/", the object id and the caller's url path are joined. For
                    // example, with domain D, id B1 and url "/file/7", the result is
                    // "D/board/B1/file/7".
                    String dUrl = ApplicationDelegate.getInstance().getDomainUrl() + "/board/"
                            + binderObject.getObjectId() + url;

                    // The token is the tail of the download URL from its last "&t=". For example,
                    // "...?x=1&t=abc" adds "&t=abc", giving "D/board/B1/file/7&t=abc".
                    String token = downloadUrl.substring(downloadUrl.lastIndexOf("&t="),
                            downloadUrl.length());
                    dUrl += token;

                    if (view != null) {
                        view.onRequestDownloadUrlSuccess(dUrl, subPath);
                        view.hideProgress();
                    }
                }

                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                    logger.error("fetchPublicViewUrlForShare errorCode = {}, message = {}",
                            errorCode, message);
                    if (view != null) {
                        view.onRequestDownloadUrlFailed(errorCode, message);
                        view.hideProgress();
                    }
                }
            });
        }
    }

    /**
     * Builds a download URL for pages as the resource overload does, but first works out a file
     * name from the first page. An empty or null list returns before any progress is shown.
     */
    @Override
    public void requestDownloadUrl(final String url, List<BinderPage> pages, boolean isOriginal) {
        if (pages == null || pages.isEmpty()) {
            return;
        }

        BinderPage page = pages.get(0);

        BinderFile file = page.getFile();
        String name = null;
        if (file != null) {
            name = file.getName();
        }
        // Without a file name, the page's sequence number is used, for example 5 becomes "5".
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(page.getSequence());
        }

        // Pages of type 70 get ".mp4" appended to the name.
        if (page.getType() == 70) {
            name = name + ".mp4";
        }

        // Non-original downloads cut the name at its first dot and append ".pdf". For example,
        // "report.v2.docx" becomes "report.pdf", and "5.mp4" becomes "5.pdf".
        if (!isOriginal) {
            if (name.contains(".")) {
                name = name.substring(0, name.indexOf("."));
            }
            name = name + ".pdf";
        }
        final String subPath = name;

        if (view != null) {
            view.showProgress();
        }

        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        // The interactor is scoped to the binder loaded by binderInteractor, so this needs
        // onViewCreate and no cleanup yet.
        interactor.init(binderInteractor.getBinder(), null);
        interactor.requestPublicViewUrl(null, pages, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl,
                    String downloadUrl) {
                logger.debug("requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}",
                        viewUrl, pictureUrl, downloadUrl);

                String dUrl = ApplicationDelegate.getInstance().getDomainUrl() + "/board/"
                        + binderObject.getObjectId() + url;

                String token = downloadUrl.substring(downloadUrl.lastIndexOf("&t="),
                        downloadUrl.length());
                dUrl += token;

                if (view != null) {
                    view.hideProgress();
                    view.onRequestDownloadUrlSuccess(dUrl, subPath);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                logger.error("requestPublicViewUrl(), code={}, message={}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                    view.onRequestDownloadUrlFailed(errorCode, message);
                }
            }
        });
    }

    /**
     * Returns null when the user's profile has no signature.
     */
    @Override
    public String getMySignature() {
        if (MyProfileInteractorImpl.getInstance().hasSignature()) {
            return MyProfileInteractorImpl.getInstance().getSignature();
        }
        return null;
    }

    /**
     * The entity to share is carried in the event tag and passed to the view. The event is ignored
     * when no view is attached.
     */
    private void handleSharePageEvent(ActionEvent event) {
        EntityBase entity = (EntityBase) event.getTag();
        if (view != null) {
            view.sharePage(entity);
        }
    }

}
