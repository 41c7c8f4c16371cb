/*
 * Presenter contract for the web note editor, holding a UserBinder, with one added call that
 * creates a web file in a folder from a path, name, size and thumbnail path.
 */
package com.belrazo.binder.ui.webnote;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface WEditorPresenter extends MvpPresenter<WEditorView, UserBinder> {

    public void createWebFile(BinderFolder parent, @NonNull String path, String fileName, int width, int height, String thumbnailPath);

}
