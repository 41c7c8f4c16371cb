/*
 * Presenter for the shelf tab, which also records the binder picked from a row's menu.
 */
package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface ShelfPresenter extends MvpPresenter<ShelfView, Void> {
    void setTargetBinder(UserBinder binder);
}
