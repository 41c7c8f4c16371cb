/*
 * Connects a CategoryView to a UserCategoriesInteractor. It loads the category list when the view
 * is created, runs create, rename and delete requests, and forwards the interactor's created,
 * updated and deleted notifications to the view. initialize must run before onViewCreate or any
 * action, because until then the interactor is null and every request is skipped. Rename and
 * delete show progress and hide it on either outcome, while create reports its outcome to the
 * view. Every view call is guarded because a response can arrive after the view has gone.
 */
package com.belrazo.binder.ui.category;

import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.BusProvider;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CategoryPresenterImpl extends MvpPresenterBase<CategoryView, Void> implements UserCategoriesInteractor.OnUserCategoryCallback, CategoryPresenter {
    private static final Logger LOG = LoggerFactory.getLogger(CategoryPresenterImpl.class);
    /**
     * Created in initialize and kept for the presenter's lifetime; it also receives this presenter
     * as its change listener.
     */
    private UserCategoriesInteractor interactor;

    @Override
    public void initialize(Void data) {
        BusProvider.getInstance().register(this); //Subscribe to event bus first.

        interactor = new UserCategoriesInteractorImpl();
        // Passing this makes the onUserCategories methods below the receivers of later change
        // notifications.
        interactor.init(this);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Unregisters from the bus that initialize subscribed to, so the two calls must be paired.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(CategoryView view) {
        super.onViewCreate(view);
        if (interactor != null) {
            // The fetched list replaces the view's items wholesale through setListItems; a failure
            // is only logged and the view is left as it was.
            interactor.retrieveCategories(new Interactor.Callback<List<UserCategory>>() {
                @Override
                public void onCompleted(List<UserCategory> response) {
                    handleCategories(response);
                }

                @Override
                public void onError(int errorCode, String message) {
                    LOG.error("retrieveCategories(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }


    private void handleCategories(List<UserCategory> response) {
        if (mView != null) {
            mView.setListItems(response);
        }
    }

    @Override
    public void onUserCategoriesCreated(List<UserCategory> categories) {
        // Changes pushed by the interactor arrive as lists, so several categories can come in one
        // notification.
        if (mView != null) {
            mView.notifyItemsAdded(categories);
        }
    }

    @Override
    public void onUserCategoriesUpdated(List<UserCategory> categories) {
        if (mView != null) {
            mView.notifyItemsUpdated(categories);
        }
    }

    @Override
    public void onUserCategoriesDeleted(List<UserCategory> categories) {
        if (mView != null) {
            mView.notifyItemsDeleted(categories);
        }
    }

    @Override
    public void createNewCategory(String name) {
        if (interactor != null) {
            interactor.createCategory(name, new Interactor.Callback<UserCategory>() {
                @Override
                public void onCompleted(UserCategory response) {
                    handleCreated(response);
                }

                @Override
                public void onError(int errorCode, String message) {
                    LOG.error("createCategory(), errorCode={}, message={}", errorCode, message);
                    // On failure the view also receives the error code and message, so it can tell
                    // the user why creation failed.
                    hideProgress();
                    if (mView != null) {
                        mView.onCategoryCreateFailed(errorCode, message);
                    }
                }
            });
        }
    }

    private void handleCreated(UserCategory response) {
        LOG.info("createCategory() success");
        hideProgress();
        if (mView != null) {
            mView.onCategoryCreateSuccess(response);
        }
    }


    @Override
    public void renameCategory(UserCategory category, String newName) {
        if (interactor != null) {
            showProgress();
            interactor.updateCategory(category, newName, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    handleRenamed(response);
                }

                @Override
                public void onError(int errorCode, String message) {
                    LOG.error("updateCategory(), errorCode={}, message={}", errorCode, message);
                    hideProgress();
                }
            });
        }
    }

    /**
     * Rename success only logs and clears progress; nothing here updates the view directly.
     */
    private void handleRenamed(Void response) {
        LOG.info("updateCategory() success");
        hideProgress();
    }


    @Override
    public void deleteCategory(UserCategory category) {
        if (interactor != null) {
            showProgress();
            interactor.deleteCategory(category, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    handleDeleted(response);
                }

                @Override
                public void onError(int errorCode, String message) {
                    LOG.error("deleteCategory(), errorCode={}, message={}", errorCode, message);
                    hideProgress();
                }
            });
        }
    }

    /**
     * As with rename, delete success only logs and clears progress, with no direct view update.
     */
    private void handleDeleted(Void response) {
        LOG.info("deleteCategory() success");
        hideProgress();
    }

}
