/*
 * Lets the presenter hand the finished list of import entries to the screen.
 */
package com.belrazo.binder.ui.importer;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.FileImportEntry;

import java.util.List;

public interface RepositoriesView extends MvpView {


    void setListItems(List<FileImportEntry> entries);
}
