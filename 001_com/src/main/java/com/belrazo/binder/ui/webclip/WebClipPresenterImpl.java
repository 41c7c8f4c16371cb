/*
 * Connects the web-clip screen to a FileImportInteractor scoped to one binder. initialize
 * registers on the event bus and, given a binder, builds a BinderObject with that binder's id and
 * initializes the interactor with it. Both create methods hand their request to the interactor. On
 * completion they post an ACTION_ON_WEBCLIP_CREATED event tagged with the new BinderFile, while
 * errors are only logged. initialize must run before the create calls, and cleanup removes the bus
 * registration.
 */
package com.belrazo.binder.ui.webclip;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Web clip presenter
 * </p>
 */
public class WebClipPresenterImpl extends MvpPresenterBase<WebClipView, UserBinder> implements WebClipPresenter {

    private static final Logger logger = LoggerFactory.getLogger(WebClipPresenterImpl.class);

    /**
     * Carries only the binder id taken from the UserBinder given to initialize.
     */
    private BinderObject binderObject;

    /**
     * Stays null when initialize received no binder, which turns both create methods into logged
     * no-ops.
     */
    private FileImportInteractor fileImportInteractor;

    @Override
    public void initialize(UserBinder binder) {
        // Registration happens before the null check, so even a presenter without a binder is
        // registered and relies on cleanup to unregister.
        BusProvider.getInstance().register(this);

        if (binder == null) {
            return;
        }
        binderObject = new BinderObject();
        binderObject.setObjectId(binder.getBinderId());

        fileImportInteractor = new FileImportInteractorImpl();
        fileImportInteractor.init(binderObject);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(WebClipView view) {
        super.onViewCreate(view);
    }

    @Override
    public void createUrlFile(final String url, BinderFolder binderFolder, String defaultName) {
        if (fileImportInteractor == null) {
            logger.error("createUrlFile mInteractor is null");
            return;
        }
        // StringUtils.isEmpty is true for both null and "", so neither reaches the interactor.
        if (StringUtils.isEmpty(url)) {
            logger.warn("createUrlFile(), <url> must not be empty!");
            return;
        }
        fileImportInteractor.createUrlFile(binderFolder, url, defaultName, new Interactor.Callback<BinderFile>() {
            // Not part of the callback interface; it is a helper both success paths go through, so
            // the event is posted in one place.
            public void handleResponse(BinderFile binderFile) {
                postFileEvent(binderFile);
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("createUrlFile errorCode = {}, message = {}", errorCode, message);
            }

            @Override
            public void onCompleted(BinderFile result) {
                // Success comes back as the BinderFile, which is passed on before
                // being posted.
                handleResponse(result);
            }
        });
    }

    @Override
    public void createImageFile(BinderFolder binderFolder, @NonNull String filePath, String fileName, long imageWidth, long imageHeight, String thumb, String preview) {
        if (fileImportInteractor == null) {
            logger.error("createImageFile mInteractor is null");
            return;
        }
        // The file name and preview are passed as given, and the fragment's only call passes null
        // for both.
        fileImportInteractor.createImageFile(binderFolder, filePath, fileName, imageWidth, imageHeight,
                thumb, preview, new Interactor.Callback<BinderFile>() {
                    public void handleResponse(BinderFile binderFile) {
                        postFileEvent(binderFile);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        logger.error("createImageFile errorCode = {}, message = {}", errorCode, message);
                    }

                    @Override
                    public void onCompleted(BinderFile result) {
                        handleResponse(result);
                    }
                }
        );
    }

    /**
     * The created BinderFile rides as the event's tag, so bus listeners that handle
     * ACTION_ON_WEBCLIP_CREATED can read it from there.
     */
    private void postFileEvent(BinderFile binderFile) {
        ActionEvent event = new ActionEvent(ActionEvent.ACTION_ON_WEBCLIP_CREATED);
        event.setTag(binderFile);
        BusProvider.getInstance().post(event);
    }
}
