/*
 * Presenter that builds a file import interactor for a binder and forwards web file creation to
 * it. initialize must run with a non-null binder before createWebFile, because the interactor is
 * created only there. Results are not passed back to the view, and errors are only logged.
 */
package com.belrazo.binder.ui.webnote;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WEditorPresenterImpl extends MvpPresenterBase<WEditorView, UserBinder> implements WEditorPresenter {
    private static final Logger logger = LoggerFactory.getLogger(WEditorPresenterImpl.class);

    private BinderObject binderObject;
    private FileImportInteractor fileImportInteractor;

    @Override
    public void initialize(UserBinder data) {
        // With a null binder both fields stay null, and a later createWebFile throws
        // NullPointerException.
        if (data == null)
            return;
        // The interactor is initialized with a new BinderObject that carries only the binder id.
        binderObject = new BinderObject();
        binderObject.setObjectId(data.getBinderId());
        fileImportInteractor = new FileImportInteractorImpl();
        fileImportInteractor.init(binderObject);
    }

    @Override
    public void cleanup() {
        super.cleanup();
    }

    @Override
    public void onViewCreate(WEditorView view) {
        super.onViewCreate(view);
    }

    @Override
    public void createWebFile(BinderFolder parent, @NonNull String path, String fileName, int width, int height, String thumbnailPath) {
        fileImportInteractor.createWebFile(parent, path, fileName, width, height, thumbnailPath, new Interactor.Callback<BinderFile>() {
            public void onFileCreated(BinderFile binderFile) {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // The error is logged only; neither the view nor the caller is told.
                logger.error("onError(), errorCode={}, message={}", errorCode, errorMsg);
            }

            @Override
            public void onCompleted(BinderFile binderFile) {
                // Completion is routed through the local onFileCreated hook, whose body is empty.
                onFileCreated(binderFile);
            }
        });
    }
}
