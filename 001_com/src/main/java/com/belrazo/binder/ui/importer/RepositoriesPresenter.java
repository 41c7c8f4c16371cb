/*
 * Presenter contract for the repositories screen: initialized with a partner service factory, and
 * it saves the entries left active.
 */
package com.belrazo.binder.ui.importer;

import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.FileImportEntry;

import java.util.List;

public interface RepositoriesPresenter extends MvpPresenter<RepositoriesView, PartnerServiceFactory> {

    void save(List<FileImportEntry> active);
}
