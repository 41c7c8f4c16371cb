/*
 * User actions on the add-type screen, each answered through its AddTypeView.
 */
package com.belrazo.binder.ui.timeline.create;

import com.belrazo.binder.ui.base.MvpPresenter;

public interface AddTypePresenter extends MvpPresenter<AddTypeView,Void> {
    void onAddNewBinder();
    void onOpenContacts();
    void onCancel();
}
