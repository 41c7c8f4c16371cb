/*
 * Contract of the presenter behind a binder screen. It is initialized with a UserBinder and
 * attached to a BinderView. Each create method adds one kind of file under the given BinderFolder,
 * and the two handle methods let the host app claim invite and "more" actions before the default
 * ones.
 */
package com.belrazo.binder.ui.conversation;

import android.content.Context;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.task.ImageProcessor;

import java.util.List;

/**
 * Presenter of a binder screen: adds files to the binder and lets the host app take over
 * invite and "more" actions.
 */
public interface BinderPresenter extends MvpPresenter<BinderView, UserBinder> {
    void createWhiteboardFile(BinderFolder parent, int width, int height, String path);

    void createVideoFile(ImageProcessor.BelrazoClipInfo info, BinderFolder parent);

    void createImageFile(ImageProcessor.BitmapInfo p, BinderFolder parent);

    /**
     * Batch form of createImageFile, which puts every picture in the list into the same parent
     * folder.
     */
    void createImageFiles(List<ImageProcessor.BitmapInfo> pics, BinderFolder parent);

    /**
     * Unlike the other create methods, this one also takes a tags string along with the picture
     * and the folder.
     */
    void createLocationFile(ImageProcessor.BitmapInfo p, BinderFolder folder, String tags);

    /**
     * @return true when the host app handled the invite.
     */
    boolean handleInviteMembers();

    /**
     * @return true when the host app handled the "more" button.
     */
    boolean handleMoreBtnClick(Context context, BinderFolder parent);
}
