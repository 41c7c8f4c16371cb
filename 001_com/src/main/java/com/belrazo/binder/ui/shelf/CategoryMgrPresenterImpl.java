/*
 * Drives the category management screen: it loads the user's categories through an interactor,
 * drops team, org and default ones, and hands the rest to the view. Calls are expected in the
 * order initialize, onViewCreate, onViewDestroy, cleanup. initialize creates the interactor and
 * cleanup releases it, after which every operation does nothing. Rename and delete show progress,
 * and on success they reload the whole list instead of patching it.
 */
package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CategoryMgrPresenterImpl implements CategoryMgrPresenter {
    private final static Logger logger = LoggerFactory.getLogger(CategoryMgrPresenterImpl.class);

    private UserCategoriesInteractor interactor;
    /**
     * Set only between onViewCreate and onViewDestroy. Every callback checks it for null because a
     * reply may arrive after the view is gone.
     */
    private CategoryMgrView view;

    @Override
    public void initialize(Void aVoid) {
        logger.debug("initialize()");
        interactor = new UserCategoriesInteractorImpl();
    }

    @Override
    public void onViewCreate(CategoryMgrView view) {
        logger.debug("onViewCreate()");
        this.view = view;

        // The first load starts as soon as a view attaches, so the list fills without any further
        // call.
        loadCategories();
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void cleanup() {
        if (null != interactor) {
            interactor.cleanup();
            interactor = null;
        }
    }

    private void loadCategories() {
        if (null != interactor) {
            interactor.retrieveCategories(new Interactor.Callback<List<UserCategory>>() {
                @Override
                public void onCompleted(List<UserCategory> response) {
                    List<UserCategory> categories = new ArrayList<>();
                    for (UserCategory category : response) {
                        // A category is kept only if it is none of team, org or default. For
                        // example, a response of five with one default and one team category
                        // leaves three rows.
                        if (!category.isTeam() && !category.isOrg() && !category.isDefault()) {
                            categories.add(category);
                        }
                    }
                    if (view != null) {
                        view.setListItems(categories);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // A failed load is only logged, and the view keeps the list it last received.
                    logger.error("retrieveCategories(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void renameCategory(UserCategory category, String name) {
        if (null != interactor) {
            if (view != null) {
                view.showProgress();
            }
            interactor.updateCategory(category, name, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    logger.info("updateCategory() success");
                    if (view != null) {
                        view.hideProgress();
                    }
                    // After a rename the list is fetched again through retrieveCategories, so the
                    // new name comes from fresh data. If cleanup ran in the meantime,
                    // loadCategories does nothing.
                    loadCategories();
                }

                @Override
                public void onError(int errorCode, String message) {
                    // On failure progress is hidden but nothing is reloaded, so the old name stays
                    // on screen.
                    logger.error("updateCategory(), errorCode={}, message={}", errorCode, message);

                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void deleteCategory(UserCategory category) {
        if (null != interactor) {
            if (view != null) {
                view.showProgress();
            }

            interactor.deleteCategory(category, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    logger.info("deleteCategory() success");
                    if (view != null) {
                        view.hideProgress();
                    }
                    // Same reload as after a rename, which drops the deleted category from the
                    // list.
                    loadCategories();
                }

                @Override
                public void onError(int errorCode, String message) {
                    logger.error("deleteCategory(), errorCode={}, message={}", errorCode, message);

                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }
}
