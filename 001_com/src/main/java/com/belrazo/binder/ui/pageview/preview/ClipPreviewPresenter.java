/*
 * Presenter contract initialized with a BinderObject; save and share each take the clip info that
 * the preview collected.
 */
package com.belrazo.binder.ui.pageview.preview;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.VideoClipVO;

public interface ClipPreviewPresenter extends MvpPresenter<ClipPreview, BinderObject> {

    void save(VideoClipVO clip);

    void share(VideoClipVO clip);
}
