/*
 * Drives the billing view from the profile interactor singleton. initialize registers for profile
 * callbacks and cleanup removes that registration, so cleanup assumes initialize ran. onViewCreate
 * stores the view and fetches the plan package, and onUserOrgUpdated repeats that fetch. Every
 * view call is guarded by a null check, so results that arrive after onViewDestroy are dropped.
 */
package com.belrazo.binder.ui.billing;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BillingPresenterImpl implements MyProfileInteractor.OnMyProfileCallback, BillingPresenter {

    private static final Logger LOG = LoggerFactory.getLogger(BillingPresenterImpl.class);

    /**
     * Null before onViewCreate and after onViewDestroy. Async callbacks check it before touching
     * the UI.
     */
    private BillingView view;
    /**
     * Set only between initialize and cleanup. cleanup dereferences it directly.
     */
    private MyProfileInteractor profileInteractor;

    @Override
    public void initialize(Void data) {
        profileInteractor = MyProfileInteractorImpl.getInstance();
        profileInteractor.addMyProfileCallback(this);
    }

    @Override
    public void cleanup() {
        profileInteractor.removeMyProfileCallback(this);
        profileInteractor = null;
    }

    @Override
    public void onViewCreate(BillingView view) {
        this.view = view;
        loadPlanPackage();
    }

    /**
     * Shows progress, then fetches the package. On success the view gets the pack before the org
     * type, because setCurrentPlan reads the start date that setPackInfo stores.
     */
    private void loadPlanPackage() {
        if (view != null) {
            view.showProgress();
        }
        MyProfileInteractorImpl.getInstance().fetchPlanPackage(new Interactor.Callback<JSONObject>() {
            @Override
            public void onCompleted(JSONObject response) {
                LOG.info("fetchPlanPackage(), response={}", response);
                if (view != null) {
                    view.hideProgress();
                    view.setPackInfo(response);
                    view.showPlanDetail(MyProfileInteractorImpl.getInstance().getOrgType());
                    view.setCurrentPlan(MyProfileInteractorImpl.getInstance().getOrgType());
                    view.hideCreateButton();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // On failure only the progress indicator is hidden, and the view keeps whatever it
                // already showed.
                LOG.error("fetchPlanPackage(), errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void onPlanChanged(String selectedPlanCode) {
        LOG.info("onPlanChanged(), selected plan code: {}", selectedPlanCode);

        String orgType = MyProfileInteractorImpl.getInstance().getOrgType();
        LOG.info("createOrg(), current user plan code: {}", orgType);

        String orgId = MyProfileInteractorImpl.getInstance().getOrgId();

        if ("belrazo-business-free".equals(selectedPlanCode)
                && StringUtils.isEmpty(orgId)) {
            if (view != null) {
                view.setUpgrade();
            }
        } else if ("belrazo-business-pro-monthly".equals(selectedPlanCode)
                && ("belrazo-business-single".equals(orgType)
                || (MyProfileInteractorImpl.getInstance().isOrgOwner()
                && "belrazo-business-free".equals(orgType)))) {
            if (view != null) {
                view.setMoreInfo();
            }
        }
    }

    @Override
    public void onProfileUpdated() {

    }

    @Override
    public void onEmailVerified() {

    }

    @Override
    public void onUserOrgUpdated() {
        loadPlanPackage();
    }

    @Override
    public void sendMoreInfo() {
        MyProfileInteractorImpl.getInstance().sendBusinessProInfo(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                LOG.info("sendBusinessProInfo(), success");
                if (view != null) {
                    view.onSendBusinessProInfoSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                LOG.info("sendBusinessProInfo(), errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    view.onSendBusinessProInfoFailed();
                }
            }
        });
    }

    @Override
    public void isEmailVerified() {
        if (view != null) {
            view.isEmailVerified(MyProfileInteractorImpl.getInstance().getCurrentUser()
                    .isEmailVerified());
        }
    }
}
