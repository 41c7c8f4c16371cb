/*
 * Callbacks the category presenter drives: a full list replacement, incremental added, updated and
 * deleted batches, and the success or failure of a create request.
 */
package com.belrazo.binder.ui.category;

import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface CategoryView extends MvpView {
    void setListItems(List<UserCategory> list);

    void notifyItemsAdded(List<UserCategory> category);

    void notifyItemsUpdated(List<UserCategory> category);

    void notifyItemsDeleted(List<UserCategory> category);

    void onCategoryCreateSuccess(UserCategory category);

    void onCategoryCreateFailed(int errCode, String errMsg);
}
