/*
 * Presenter contract for picking binders for a category: it is initialized with a UserCategory,
 * told an optional topic, and handed the chosen binders.
 */
package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

public interface CategoryAddBindersPresenter extends MvpPresenter<CategoryAddBindersView, UserCategory> {
    public void onCompleted(List<UserBinder> binders);
    public void setTopic(String topic);
}
