/*
 * Turns a previewed clip into a binder file through a FileImportInteractor, which initialize binds
 * to the BinderObject passed in. save and share make the same createClipFile call with the clip's
 * path, name, size, image paths and length, after showing progress on the attached view. On
 * success both hide progress and dismiss the view, and share also posts an ActionEvent carrying
 * the new file's first page. On error only progress is hidden, so the preview stays open. Every
 * view call is skipped when no view is attached.
 */
package com.belrazo.binder.ui.pageview.preview;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.VideoClipVO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClipPreviewPresenterImpl implements ClipPreviewPresenter {

    private final static Logger logger = LoggerFactory.getLogger(ClipPreviewPresenterImpl.class);
    /**
     * Set in initialize; save and share do nothing before it exists.
     */
    private FileImportInteractor importInteractor;
    /**
     * Attached between onViewCreate and onViewDestroy; callbacks arriving outside that window find
     * it null.
     */
    private ClipPreview view;
    private BinderObject binder;

    @Override
    public void initialize(BinderObject data) {
        this.binder = data;
        importInteractor = new FileImportInteractorImpl();
        // Bound to the binder right away, so initialize must precede save and share.
        importInteractor.init(binder);
    }

    @Override
    public void cleanup() {

    }

    @Override
    public void onViewCreate(ClipPreview view) {
        this.view = view;
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void save(VideoClipVO clip) {
        if (clip == null) {
            logger.warn("<clip> cannot be null!");
            return;
        }
        logger.info("save(), clip info: {}", clip);
        if (importInteractor != null) {
            if (view != null) {
                view.showProgress();
            }
            // The first argument is passed as null; the other values come from the VideoClipVO
            // that AbsClipPreviewFragment filled from the file's metadata.
            importInteractor.createClipFile(null, clip.getPath(), clip.getName(), clip.getWidth(), clip.getHeight(), clip.getBackgroundPath(),
                    clip.getThumbnailPath(), clip.getLength(),
                    new Interactor.Callback<BinderFile>() {

                        private void handleClipFileCreated(BinderFile response) {
                            logger.info("createClipFile(), response = {}", response);
                            // The dismiss happens only while a view is attached.
                            if (view != null) {
                                view.hideProgress();
                                view.dismiss();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            logger.error("createClipFile(), errorCode = {}, message = {}", errorCode, message);
                            // After a failure the preview stays open and only the progress
                            // indicator is removed.
                            if (view != null) {
                                view.hideProgress();
                            }
                        }

                        @Override
                        public void onCompleted(BinderFile response) {
                            handleClipFileCreated(response);
                        }
                    });
        }
    }

    @Override
    public void share(VideoClipVO clip) {
        if (clip == null) {
            logger.warn("<clip> cannot be null!");
            return;
        }
        logger.info("save(), clip info: {}", clip);
        if (importInteractor != null) {
            if (view != null) {
                view.showProgress();
            }
            importInteractor.createClipFile(null, clip.getPath(), clip.getName(), clip.getWidth(), clip.getHeight(), clip.getBackgroundPath(),
                    clip.getThumbnailPath(), clip.getLength(),
                    new Interactor.Callback<BinderFile>() {

                        private void handleClipFileCreated(BinderFile response) {
                            logger.info("createClipFile(), response = {}", response);
                            if (view != null) {
                                view.hideProgress();
                                view.dismiss();
                                // The event is posted only when a view is still attached and a
                                // file came back; its tag is that file's first page.
                                if (response != null) {
                                    ActionEvent event = new ActionEvent(ActionEvent.ACTION_SAVE_AND_SHARE_BELRAZO_CLIP);
                                    event.setTag(response.getFirstPage());
                                    BusProvider.getInstance().post(event);
                                }
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            logger.error("createClipFile(), errorCode = {}, message = {}", errorCode, message);
                            if (view != null) {
                                view.hideProgress();
                            }
                        }

                        @Override
                        public void onCompleted(BinderFile response) {
                            handleClipFileCreated(response);
                        }
                    });
        }
    }
}
