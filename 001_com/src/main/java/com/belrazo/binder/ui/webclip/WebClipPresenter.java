/*
 * Declares the presenter contract for the web-clip screen. It is initialized with a UserBinder and
 * turns a page URL or a saved clip image into a file in a given folder of that binder.
 */
package com.belrazo.binder.ui.webclip;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * <p>
 * Web clip presenter
 * </p>
 *
 */
public interface WebClipPresenter extends MvpPresenter<WebClipView, UserBinder> {

    void createUrlFile(final String url, BinderFolder binderFolder, String defaultName);

    void createImageFile(BinderFolder binderFolder, @NonNull final String filePath, String fileName,
                         long imageWidth, long imageHeight, String thumb, String preview);
}
