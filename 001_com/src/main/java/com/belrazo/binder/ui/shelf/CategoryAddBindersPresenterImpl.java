/*
 * Loads the user's binders, filters them for the picker, and assigns the chosen ones to a
 * category, reporting progress and results to the view. The fragment calls initialize, then
 * setTopic if it has a topic, then onViewCreate, which triggers the load. onCompleted later either
 * creates a category named by the topic and assigns to it, or assigns to the category passed to
 * initialize. Replies reach the view only through null checks on the view field, which
 * onViewDestroy clears.
 */
package com.belrazo.binder.ui.shelf;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.interactor.UserCategoriesInteractor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl;
import com.belrazo.binder.ui.util.UserCategoryUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CategoryAddBindersPresenterImpl implements CategoryAddBindersPresenter {
    private static final Logger logger = LoggerFactory.getLogger(CategoryAddBindersPresenterImpl.class);

    private CategoryAddBindersView view;
    private UserCategory initialCategory = null;
    private String topic = null;
    private UserBindersInteractor bindersInteractor;
    private UserCategoriesInteractor categoriesInteractor;
    /**
     * Number of replies still outstanding from the current batch of category assignments; done
     * runs when it reaches zero.
     */
    private int pendingCount = 0;

    @Override
    public void initialize(final UserCategory data) {
        logger.debug("initialize()");
        this.initialCategory = data;
        this.bindersInteractor = new UserBindersInteractorImpl();
        this.categoriesInteractor = new UserCategoriesInteractorImpl();
    }

    @Override
    public void onViewCreate(final CategoryAddBindersView view) {
        logger.debug("onViewCreate()");
        this.view = view;

        loadBinders();
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void cleanup() {
        if (bindersInteractor != null) {
            bindersInteractor.cleanup();
            bindersInteractor = null;
        }

        if (categoriesInteractor != null) {
            categoriesInteractor.cleanup();
            categoriesInteractor = null;
        }
        this.initialCategory = null;
    }

    private void loadBinders() {
        if (bindersInteractor == null) {
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        // Success can also arrive through onCompleted, which forwards here. On error only the
        // progress is hidden, and the list stays as it was.
        bindersInteractor.retrieveBinders(true, new Interactor.Callback<Collection<UserBinder>>() {
            public void onBindersRetrieved(Collection<UserBinder> response) {
                if (view != null) {
                    view.hideProgress();
                }

                filterAndShowBinders(new ArrayList<>(response));

            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    // hide loading progress
                    view.hideProgress();
                }
            }

            @Override
            public void onCompleted(Collection<UserBinder> response) {
                onBindersRetrieved(response);

            }
        });
    }

    /**
     * Drops 1:1 conversations (conversation binders with exactly two members). When an initial
     * category was given, it also drops binders whose category UserCategoryUtil.isSameCategory
     * matches to it; with no initial category, every other binder is kept.
     */
    private void filterAndShowBinders(List<UserBinder> binders) {
        List<UserBinder> filterBinders = new ArrayList<UserBinder>();
        for(final UserBinder binder : binders) {
            if(binder.isConversation() && binder.getMemberCount() == 2) {
                // ignore 1:1 conversation
                continue;
            }
            UserCategory category = binder.getCategory();
            if(this.initialCategory != null) {
                if(!UserCategoryUtil.isSameCategory(this.initialCategory, category)) {
                    filterBinders.add(binder);
                }
            } else {
                filterBinders.add(binder);
            }
        }

        if (view != null) {
            view.setItems(filterBinders);
        }
    }
    /**
     * With a non-empty topic, a new category is created first. Otherwise the binders go to the
     * initial category, which is null when none was passed.
     */
    public void onCompleted(List<UserBinder> binders) {
        if(!TextUtils.isEmpty(topic)) {
            createCategoryAndAssign(this.topic, binders);
        } else {
            setCategory(this.initialCategory, binders);
        }
    }


    public void setCategory(final UserCategory category, List<UserBinder> binders) {
        // An empty or null selection closes the screen without sending any request.
        if (binders == null || binders.isEmpty()) {
            if (view != null) {
                view.close();
            }
            return;
        }

       if(categoriesInteractor != null || category != null) {
           if (view != null) {
               view.showProgress();
           }
            // One reply is expected per binder, and both success and error count down, so the
            // screen closes after the last reply even if some assignments failed. Example: three
            // binders count 3, 2, 1, 0, and the third reply calls done.
            this.pendingCount = binders.size();
            for(final UserBinder binder : binders) {
                categoriesInteractor.assignToCategory(binder, category, new Interactor.Callback<Void>() {
                    public void onCategoryAssigned(Void response) {
                        pendingCount --;
                        if(pendingCount == 0) {
                            done();
                        }

                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        logger.error("Error Set Category errorCode {} message {}", errorCode, message);
                        pendingCount --;
                        if(pendingCount == 0) {
                            done();
                        }
                    }


                    @Override
                    public void onCompleted(Void response) {
                        onCategoryAssigned(response);

                    }
                });
            }
        } else if (view != null) {
            view.close();
        }
    }

    /**
     * Hides progress, resets the counter and closes the screen; reached when the assignment
     * countdown hits zero.
     */
    public void done() {
        if (view != null) {
            view.hideProgress();
        }

        this.pendingCount = 0;

        if(view != null) {
            // Exit the category selection activity
            view.close();
        }

    }

    @Override
    public void setTopic(final String topic) {
        this.topic = topic;
    }

    private void createCategoryAndAssign(final String topic, final List<UserBinder> binders) {
        if (categoriesInteractor != null) {
            if (view != null) {
                view.showProgress();
            }

            // On error, progress is hidden and the screen stays open. On success, setCategory runs
            // with the new category and shows progress again for the assignments.
            categoriesInteractor.createCategory(topic, new Interactor.Callback<UserCategory>() {
                @Override
                public void onError(int errorCode, String message) {
                    logger.error("createCategory(), errorCode={}, message={}", errorCode, message);
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onCompleted(UserCategory response) {
                    onCategoryCreated(response);
                }

                public void onCategoryCreated(final UserCategory response) {
                    logger.info("createCategory() success");
                    if (view != null) {
                        view.hideProgress();
                    }
                    setCategory(response, binders);
                }
            });
        }
    }
}
