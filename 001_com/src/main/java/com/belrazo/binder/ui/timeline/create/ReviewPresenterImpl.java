/*
 * Presenter for the review screen. initialize registers on the Otto bus, keeps the invitees VO and
 * creates the binders interactor, so it must run before onViewCreate or the check and create
 * calls, and cleanup undoes both. onViewCreate starts two independent requests, similar binders
 * for the invitees and the category list, and passes their results to the view, while category
 * picks arrive later as ActionEvents on the bus. Callbacks test mView because they can complete
 * after the view is detached.
 */
package com.belrazo.binder.ui.timeline.create;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.interactor.UserCategoriesInteractor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.model.vo.UserBinderVO;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.Invitee;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReviewPresenterImpl extends MvpPresenterBase<ReviewView, InviteesVO>
    implements ReviewPresenter {
    private static final Logger logger = LoggerFactory.getLogger(ReviewPresenterImpl.class);
    private UserBindersInteractor bindersInteractor;
    private InviteesVO invitees;

    @Override
    public void initialize(InviteesVO initData) {
        BusProvider.getInstance().register(this);
        this.invitees = initData;
        this.bindersInteractor = createBindersInteractor();
    }

    /**
     * Package-private factories; overriding them supplies other interactor implementations.
     */
    UserBindersInteractor createBindersInteractor() {
        return new UserBindersInteractorImpl();
    }

    UserCategoriesInteractor createCategoriesInteractor() {
        return new UserCategoriesInteractorImpl();
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // The interactor is set to null so a later checkIfExistExternalMember does nothing instead
        // of reaching a cleaned-up interactor.
        if (bindersInteractor != null) {
            bindersInteractor.cleanup();
            bindersInteractor = null;
        }
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void createBinder(UserBinderVO userBinderVO) {
        showProgress();
        logger.info("Create binder with: {}", userBinderVO);
        // Only the topic from the VO is sent; a successful result opens the new binder in the
        // view.
        bindersInteractor.createBinder(userBinderVO.mTopic, new Interactor.Callback<UserBinder>() {

            @Override
            public void onError(int errorCode, String errorMessage) {
                logger.error("onError called with: errorCode = {}, message = {}", errorCode, errorMessage);
                hideProgress();
            }

            @Override
            public void onCompleted(UserBinder response) {
                logger.info("onCompleted called with: response = {}", response);
                hideProgress();
                // Uses mView only when attached; the callback can run after the view is
                // detached.
                if (mView != null) {
                    mView.openBinder(response);
                }
            }
        });
    }

    @Override
    public void checkIfExistExternalMember() {
        // Progress is shown through the view and hidden in the callback just before the result is
        // forwarded.
        if (mView != null) {
            mView.showProgress();
        }
        if (bindersInteractor != null) {
            bindersInteractor.checkIfExistExternalMembers(invitees, new UserBindersInteractor.OnRestrictCallback() {
                @Override
                public void onCompleted(boolean isInSameOrg, InviteesVO externalInvitees) {
                    if (mView != null) {
                        mView.hideProgress();
                        mView.onRestrictRequestSuccess(isInSameOrg, externalInvitees);
                    }
                }
            });
        }
    }

    @Override
    public void deleteExternalInvitee(Invitee invitee) {
    }

    @Override
    public void onViewCreate(ReviewView view) {
        super.onViewCreate(view);
        // One progress indicator covers both requests, but only the similar-binders callbacks hide
        // it.
        showProgress();
        bindersInteractor.retrieveSimilarBinders(invitees, new Interactor.Callback<List<UserBinder>>() {

            @Override
            public void onError(int errorCode, String errorMessage) {
                logger.error("retrieveSimilarBinders - onError called with: errorCode = {}, message = {}", errorCode, errorMessage);
                hideProgress();
                showError(errorMessage);
            }

            @Override
            public void onCompleted(List<UserBinder> response) {
                logger.info("retrieveSimilarBinders - onCompleted called with: response = {}", response);
                hideProgress();
                if (mView != null) {
                    mView.showSimilarBinders(response);
                }
            }
        });

        // The categories interactor is local to this call and created fresh each time onViewCreate
        // runs.
        UserCategoriesInteractor interactor = createCategoriesInteractor();
        interactor.init(null);
        interactor.retrieveCategories(new Interactor.Callback<List<UserCategory>>() {
            @Override
            public void onCompleted(List<UserCategory> userCategoryList) {
                // The first category marked as default is sent to the view; if none is marked
                // default, the view's category stays unchanged.
                for (UserCategory userCategory : userCategoryList) {
                    if (userCategory.isDefault()) {
                        if (mView != null) {
                            mView.setUserCategory(userCategory);
                        }
                        break;
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("retrieveCategories(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent actionEvent) {
        int actionId = actionEvent.getId();
        switch (actionId) {
            // the event's source carries the new category
            case ActionEvent.ACTION_CATEGORY_SELECTED:
                UserCategory newDefaultCategory = (UserCategory) actionEvent.getSource();
                if (mView != null && newDefaultCategory != null) {
                    mView.setUserCategory(newDefaultCategory);
                }
                break;
        }
    }
}
