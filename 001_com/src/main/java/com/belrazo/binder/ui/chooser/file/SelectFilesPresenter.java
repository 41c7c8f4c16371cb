/*
 * Contract the fragment drives: it is initialized with the binder, opens a folder (null for the
 * root) and reports its contents through SelectFilesView, and it receives the final selection
 * along with the fragment's arguments.
 */
package com.belrazo.binder.ui.chooser.file;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.files.DecoratedFile;

import java.util.List;

public interface SelectFilesPresenter extends MvpPresenter<SelectFilesView, BinderObject> {

    /**
     * 打开文件夹
     * @param folder
     */
    void openFolder(BinderFolder folder);

    void onFilesSelected(List<DecoratedFile> selectedFiles, Bundle args);

    boolean onBack();
}
