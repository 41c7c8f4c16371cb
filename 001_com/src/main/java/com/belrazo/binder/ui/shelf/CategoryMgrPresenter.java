/*
 * Operations the category management screen asks of its presenter: renaming and deleting a user
 * category.
 */
package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface CategoryMgrPresenter extends MvpPresenter<CategoryMgrView, Void> {
    void renameCategory(UserCategory category, String name);

    void deleteCategory(UserCategory category);
}
