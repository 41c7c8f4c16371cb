/*
 * Contract for listing, creating, renaming and deleting the signed-in user's binder categories and
 * filing binders under them. It also reports category changes through the callback passed to init
 * until cleanup.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;

import java.util.List;

/**
 * The categories the signed-in user files binders under.
 */
public interface UserCategoriesInteractor extends Interactor {

    /**
     * Receivers of category changes; each call carries the affected categories as a list.
     */
    interface OnUserCategoryCallback {
        void onUserCategoriesCreated(List<UserCategory> categories);

        void onUserCategoriesUpdated(List<UserCategory> categories);

        void onUserCategoriesDeleted(List<UserCategory> categories);
    }

    /** callback (may be null) hears of this interactor's own changes. */
    void init(OnUserCategoryCallback callback);

    void retrieveCategories(Callback<List<UserCategory>> callback);

    /** The binders filed under the category; null: those under none. */
    void retrieveBinders(UserCategory category, Callback<List<UserBinder>> callback);

    void createCategory(String name, Callback<UserCategory> callback);

    void updateCategory(UserCategory category, String name, Callback<Void> callback);

    /** Deletes the category; its binders are then filed under none. */
    void deleteCategory(UserCategory category, Callback<Void> callback);

    /** Files the binder under the category; null: under none. */
    void assignToCategory(UserBinder binder, UserCategory category, Callback<Void> callback);

    /**
     * Stops change reports and drops the callback given to init.
     */
    void cleanup();
}
