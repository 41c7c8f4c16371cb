/*
 * Defines the page chooser presenter: it receives the BinderObject, opens a folder on request,
 * handles back, and is given the chosen files together with a Bundle of arguments.
 */
package com.belrazo.binder.ui.chooser.file;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.files.DecoratedFile;

import java.util.List;

public interface SelectPagePresenter extends MvpPresenter<SelectPageView,BinderObject> {

    void openFolder(BinderFolder binder);

    boolean onBack();

    void onFilesSelected(List<DecoratedFile> decoratedFiles, Bundle bundle);
}
