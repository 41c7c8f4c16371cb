/*
 * Drives a binder screen: it loads one binder through a binder interactor, pushes load results and
 * title changes to the attached view, and turns event-bus actions and view requests into invite,
 * copy, upload and file-creation calls. initialize must run before onViewCreate, because it stores
 * the binder, builds a BinderObject keyed by the binder id and creates both interactors.
 * onViewCreate then fetches user capabilities and starts the load whether that fetch succeeds or
 * fails. cleanup drops the interactors and unregisters from the bus, which is why callbacks and
 * handlers check the view and interactors for null before use.
 */
package com.belrazo.binder.ui.conversation;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserCapInteractor;
import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.InviteToChatCallback;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXFileUtil;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BinderPresenterImpl extends MvpPresenterBase<BinderView, UserBinder> implements
        BinderInteractor.OnBinderCallback, BinderPresenter {

    /**
     * Shared logger; most upload and creation results are reported only here, never to the view.
     */
    private final static Logger LOGGER = LoggerFactory.getLogger(BinderPresenterImpl.class);

    /**
     * Created in initialize and set to null in cleanup, so any call made outside that window must
     * check it for null first.
     */
    private BinderInteractor binderInteractor;

    /**
     * The model passed to initialize; rename events are matched against it and copies and invites
     * use it.
     */
    private UserBinder binder;
    /**
     * A fresh object holding only the binder id; the title is read from it and imports and the
     * more-button uploader target it.
     */
    private BinderObject binderObject;
    /**
     * Bound to binderObject in initialize; cleanup only drops the reference without any teardown
     * call.
     */
    private FileImportInteractor fileImportInteractor;

    /**
     * Package-private and non-final, so a subclass in the same package can supply another
     * interactor; initialize calls it once.
     */
    BinderInteractor createBinderInteractor() {
        return new BinderInteractorImpl();
    }

    /**
     * Returns the shared singleton rather than a new instance per presenter.
     */
    UserCapInteractor getUserCapInteractor() {
        return UserCapInteractorImpl.getInstance();
    }

    @Override
    public void initialize(UserBinder model) {
        // Registering first lets onSubscribeEvent receive ActionEvents; cleanup holds the matching
        // unregister.
        BusProvider.getInstance().register(this);

        binder = model;
        binderObject = new BinderObject();
        binderObject.setObjectId(binder.getBinderId());

        binderInteractor = createBinderInteractor();
        // Passing this routes load results to onBinderLoadSuccess or onBinderLoadFailed.
        binderInteractor.init(this);

        fileImportInteractor = new FileImportInteractorImpl();
        fileImportInteractor.init(binderObject);
    }

    @Override
    public void onViewCreate(BinderView view) {
        super.onViewCreate(view);
        // Progress stays up until one of the two load callbacks hides it.
        mView.showProgress();
        UserCapInteractor userCapInteractor = getUserCapInteractor();
        // The binder load starts only once this fetch returns, from either callback, so a failed
        // capability fetch is logged but never stops loading.
        userCapInteractor.fetchUserCap(new Interactor.Callback<Void>() {

            @Override
            public void onCompleted(Void v) {
                // binderInteractor is null here if cleanup ran before the fetch returned, and then
                // nothing is loaded.
                if (null != binderInteractor) {
                    binderInteractor.load(binder);
                }
            }

            @Override
            public void onError(int errorCode, String description) {
                LOGGER.error("Error when fetch user cap: errorCode = {}, message = {}", errorCode, description);
                if (null != binderInteractor) {
                    binderInteractor.load(binder);
                }
            }
        });
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // cleanup on the binder interactor happens before the reference is dropped; the import
        // interactor has no such call.
        if (null != binderInteractor) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        if (null != fileImportInteractor) {
            fileImportInteractor = null;
        }
        // After this, posted ActionEvents no longer reach this presenter.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onBinderLoadSuccess(boolean upToDate) {
        // Dereferences binder, so this relies on initialize having run.
        LOGGER.info("The binder was loaded: {}", binder.getBinderId());
        if (null != mView) {
            mView.hideProgress();
            mView.initView();
            // Whether the settings entry shows comes from global feature config, not from this
            // binder.
            mView.showBinderSetting(MXUIFeatureConfig.hasBinderSetting());
            // The title is computed from binderObject, not from the UserBinder model.
            mView.setTitle(BinderUtil.getDisplayTitle(binderObject));
        }
    }

    /**
     * On failure the view is still initialised, but no title or settings entry is set.
     */
    @Override
    public void onBinderLoadFailed(int error, String message) {
        LOGGER.error("onBinderLoadFailed(), errorCode={}, message={}", error, message);
        if (null != mView) {
            mView.hideProgress();
            mView.initView();
        }
    }

    /**
     * Member, thumbnail and up-to-date notices are only logged and change nothing on screen.
     */
    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {
        LOGGER.debug("onBinderMembersCreated");
    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {
        LOGGER.debug("onBinderMembersUpdated");
    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {
        LOGGER.debug("onBinderMembersDeleted");
    }

    @Override
    public void onBinderUpToDate() {
        LOGGER.debug("onBinderUpToDate");
    }

    @Override
    public void onBinderThumbnailUpdated() {
        LOGGER.debug("onBinderThumbnailUpdated");
    }

    @Override
    public void onBinderUpdated() {
        LOGGER.debug("onBinderUpdated");
        if (null != mView) {
            // Re-reads the title so a changed binder name shows without reloading.
            mView.setTitle(BinderUtil.getDisplayTitle(binderObject));
        }
    }

    /**
     * Typing notices are ignored.
     */
    @Override
    public void onBinderMemberTyping(BinderMember member, long timestamp) {

    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        // Events whose arguments carry REQUEST_FROM "MEET" leave before the switch, so none of the
        // cases below handle them.
        if (event.getArguments() != null) {
            String eventFrom = event.getArguments().getString("REQUEST_FROM");
            if ("MEET".equals(eventFrom)) {
                return;
            }
        }
        // Each case must match the id its sender posts. Ids not
        // listed here fall to default and are ignored.
        switch (event.getId()) {
            case ActionEvent.ACTION_INVITEE_MEMBER_TO_BINDER:
                // The source is cast without a type check; the sender must post an InviteesVO.
                InviteesVO inviteesVO = (InviteesVO) event.getSource();
                if (binderInteractor != null) {
                    // Invites go through this presenter's interactor; on error the code is logged
                    // and then handed to UserCapUtil.checkBinderLimitationErrorCode.
                    binderInteractor.inviteMembers(
                            inviteesVO,
                            200,
                            null,
                            true,
                            new Interactor.Callback<Void>() {

                                @Override
                                public void onCompleted(Void result) {
                                    LOGGER.debug("inviteMembers onCompleted");
                                    return;
                                }

                                @Override
                                public void onError(int errorCode, String description) {
                                    LOGGER.error("onError(), errorCode={}, message={}", errorCode, description);
                                    UserCapUtil.checkBinderLimitationErrorCode(errorCode);
                                }
                            });
                }

                break;

            case ActionEvent.ACTION_IMPORT_BINDER_PAGES:
                // The source holds the chosen pages and the tag a Bundle with the target id under
                // "binder_id" and an optional parceled BinderFolderVO.
                List<DecoratedFile> files = (List<DecoratedFile>) event.getSource();
                Bundle data = (Bundle) event.getTag();
                String binderID = data.getString("binder_id", null);
                // This return leaves the whole handler, not only the case, when the pages or id
                // are missing.
                if (files == null || binderID == null) {
                    LOGGER.error("Error, files or binder is null when import pages from binder.");
                    return;
                } else {
                    // Each DecoratedFile wraps a BinderFile, which is unwrapped for the copy.
                    List<BinderFile> list = new ArrayList<BinderFile>();
                    for (DecoratedFile dec : files) {
                        list.add((BinderFile) dec.getSource());
                    }

                    BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
                    BinderObject bo = new BinderObject();
                    bo.setObjectId(binderID);

                    // Stays null when the bundle carries no folder VO.
                    BinderFolder destFolder = null;
                    BinderFolderVO folderVO = Parcels.unwrap(data.getParcelable("BinderFolderVO"));
                    if (folderVO != null) {
                        destFolder = folderVO.toBinderFolder();
                    }
                    // The interactor is bound to the binder named in the bundle, while copyFiles
                    // also receives this presenter's binder and destFolder.
                    interactor.init(bo, null);
                    // The interactor is local and not kept, and success is ignored; only errors
                    // are logged.
                    interactor.copyFiles(list, binder, destFolder, new Interactor.Callback<Void>() {

                        @Override
                        public void onCompleted(Void result) {
                            return;
                        }

                        @Override
                        public void onError(int errorCode, String description) {
                            LOGGER.error("onError(), errorCode={}, message={}", errorCode, description);
                        }
                    });
                }
                break;


            case ActionEvent.ACTION_DELETE_BINDER_SUCCESS:
                if (null != mView) {
                    // Closes the screen once a binder delete reports success.
                    mView.onClose();
                }
                break;

            case ActionEvent.ACTION_SCROLL_TO_FEED:
                if (null != mView) {
                    mView.switchToChatTab();
                }
                break;
            case ActionEvent.ACTION_ON_UPLOAD_RESOURCE:
                BinderFolder bf = (BinderFolder) event.getSource();
                // The source is the target folder and the tag the local paths; importFiles' result
                // is ignored.
                List<String> filePaths = (List<String>) event.getTag();
                importFiles(bf, filePaths);
                break;
            case ActionEvent.ACTION_ON_RENAME_BINDER_SUCCESS:
                UserBinder cb = (UserBinder) event.getSource();
                // Only a rename of this same binder changes the title, and the new name comes from
                // the event tag.
                if (cb != null && this.binder != null && BinderUtil.isSameUserBinder(cb, this.binder)) {
                    String newName = (String) event.getTag();
                    if (mView != null) {
                        mView.setTitle(newName);
                    }
                }
                break;
            case ActionEvent.ACTION_SWITCH_TO_TODO:
                // View todo
                BinderTodo todo = (BinderTodo) event.getSource();
                if (todo != null && mView != null) {
                    mView.switchToTodo(todo);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void createWhiteboardFile(BinderFolder parent, int width, int height, String path) {
        if (null != fileImportInteractor) {
            // A created whiteboard is handed to the view if one is attached; errors are only
            // logged.
            fileImportInteractor.createWhiteboardFile(parent, width, height, path, new Interactor.Callback<BinderFile
                    >() {
                @Override
                public void onCompleted(BinderFile file) {
                    if (null != mView) {
                        mView.onBinderFileCreatedSuccess(file);
                    }
                }

                @Override
                public void onError(int errCode, String msg) {
                    LOGGER.error("onError(), errorCode={}, message={}", errCode, msg);
                }
            });
        }
    }

    /**
     * Returns false without uploading anything when UserCapUtil.checkFileSize flags the paths;
     * otherwise the large-file alert is only a warning, every path is uploaded in order, and true
     * is returned.
     */
    private boolean importFiles(BinderFolder bf, List<String> paths) {
        // check the size cap
        if (UserCapUtil.checkFileSize(paths)) {
            return false;
        }
        if (MXFileUtil.isFilesSizeLarger(paths)) {
            if (null != mView) {
                mView.showLargerFileUploadAlert();
            }
        }

        for (int i = 0; i < paths.size(); i++) {
            uploadFileByPath(bf, paths.get(i));
        }
        return true;
    }

    private void uploadFileByPath(BinderFolder bf, String filePath) {
        File file = new File(filePath);
        // A missing file is skipped silently, so one bad path does not stop the rest.
        if (!file.exists()) {
            return;
        }
        // The file name is passed as the tags argument.
        uploadResourceFile(bf, filePath, file.getName());
    }

    private void uploadResourceFile(BinderFolder bf, String filePath, String tags) {
        // With no import interactor the upload is dropped without any log.
        if (null != fileImportInteractor) {
            fileImportInteractor.uploadResourceFile(bf, filePath, tags, new Interactor.Callback<BinderFile>() {

                @Override
                public void onCompleted(BinderFile result) {
                    LOGGER.info("uploadResourceFile onCompleted");
                    return;
                }

                @Override
                public void onError(int errorCode, String description) {
                    LOGGER.error("onError(), errorCode={}, message={}", errorCode, description);
                }
            });
        }
    }


    @Override
    public void createVideoFile(ImageProcessor.BelrazoClipInfo info, BinderFolder parent) {
        // Each early return in this chain (null info, empty path, size cap, missing file) means no
        // video is created; only the null-info case is logged.
        if (info == null) {
            LOGGER.error("createVideo(), info is null");
            return;
        }
        if (TextUtils.isEmpty(info.path)) {
            return;
        }
        if (UserCapUtil.checkFileSize(info.path)) {
            return;
        }
        if (null != mView) {
            // The view decides whether to warn about size; this does not stop the upload.
            mView.checkLargeFileToAlert(info.path);
        }
        File f = new File(info.path);
        if (!f.exists()) {
            return;
        }
        if (null != fileImportInteractor) {
            // Passes the absolute path and null tags; dimensions, background, thumbnail and length
            // come straight from the clip info.
            fileImportInteractor.createVideoFile(parent, f.getAbsolutePath(), null,
                    info.width, info.height, info.backgroupPath, info.thumbnailPath,
                    info.length, new Interactor.Callback<BinderFile>() {
                        @Override
                        public void onCompleted(BinderFile result) {
                        }

                        @Override
                        public void onError(int errorCode, String description) {
                            LOGGER.error("onError(), errorCode={}, message={}", errorCode, description);
                        }
                    });
        }
    }

    @Override
    public void createImageFile(ImageProcessor.BitmapInfo p, BinderFolder parent) {
        // check the size cap
        if (UserCapUtil.checkFileSize(p.path)) {
            return;
        }

        if (null != fileImportInteractor) {
            // The original path is sent only when useOriginalSize is set; otherwise null goes in
            // its place.
            fileImportInteractor.createImageFile(parent, p.path, null,
                    p.outWidth, p.outHeight, p.thumbnailPath, p.useOriginalSize ? p.originalPath : null, new Interactor
                            .Callback<BinderFile>() {
                        @Override
                        public void onCompleted(BinderFile result) {
                        }

                        @Override
                        public void onError(int errorCode, String description) {
                            LOGGER.error("onError(), errorCode={}, message={}", errorCode, description);
                        }
                    });
        }
    }

    @Override
    public void createImageFiles(List<ImageProcessor.BitmapInfo> pics, BinderFolder parent) {
        if (pics == null) {
            LOGGER.error("Oops! createImageWithGroup(), model is null");
            return;
        }
        // Each picture goes through createImageFile, so the size cap is checked per image: one
        // over the cap is skipped while the others still upload.
        if (pics.size() > 0) {
            for (ImageProcessor.BitmapInfo p : pics) {
                createImageFile(p, parent);
            }
        }
    }

    @Override
    public boolean handleInviteMembers() {
        // Returns true only when a custom invite callback is registered and a binder is set, after
        // passing it the binder id; false means no invite was started.
        InviteToChatCallback inviteToChatCallback = MXUICustomizer.getInviteToChatCallback();
        if (null != inviteToChatCallback && null != binder) {
            inviteToChatCallback.onInviteToChat(binder.getBinderId(), null);
            return true;
        }
        return false;
    }

    @Override
    public boolean handleMoreBtnClick(Context context, BinderFolder parent) {
        View.OnClickListener moreButtonClickListener = MXUICustomizer.getMoreButtonClickListener();
        if (null != moreButtonClickListener) {
            // The upload target (this binder and the given folder) is set before the click is
            // fired.
            MXUICustomizer.setResourceUploader(binderObject, parent);
            // The listener needs a View, so a new one is built from the given context just for
            // this call.
            moreButtonClickListener.onClick(new View(context));
            return true;
        }
        return false;
    }

    @Override
    public void createLocationFile(ImageProcessor.BitmapInfo p, BinderFolder folder, String tags) {
        if (null != fileImportInteractor) {
            // Both the tags argument and the picture's own tags are passed on.
            fileImportInteractor.createLocationFile(folder, p.path, tags,
                    p.outWidth, p.outHeight, p.thumbnailPath, p.tags, new Interactor.Callback<BinderFile>() {
                        @Override
                        public void onCompleted(BinderFile result) {
                            // Only logs the created file's name; nothing is sent to the view.
                            LOGGER.debug("createLocationFile onCompleted(),getName {}", result.getName());
                        }

                        @Override
                        public void onError(int errorCode, String description) {
                            LOGGER.error("createLocationFile onError(), errorCode={}, message={}", errorCode,
                                    description);
                        }
                    });
        }
    }
}
