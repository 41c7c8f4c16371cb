/*
 * Declares the actions a category screen can request: creating a category by name, renaming one
 * and deleting one.
 */
package com.belrazo.binder.ui.category;

import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface CategoryPresenter extends MvpPresenter<CategoryView, Void> {
    void createNewCategory(String name);
    void renameCategory(UserCategory category, String newName);
    void deleteCategory(UserCategory category);
}
