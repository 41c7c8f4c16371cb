/*
 * Fetches the plan package once the view is created and hands it to the view in a fixed order:
 * first setPackInfo to index the plans, then showPlanDetail and setCurrentPlan with the current
 * org type. The view reference is the only state; onViewDestroy clears it, and the callback checks
 * it so that a late response is dropped.
 */
package com.belrazo.binder.ui.billing;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YourPlanPresenterImpl implements YourPlanPresenter {
    private static final Logger LOG = LoggerFactory.getLogger(YourPlanPresenterImpl.class);

    private YourPlanView view;

    @Override
    public void initialize(Void data) {
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void onViewCreate(YourPlanView view) {
        this.view = view;
        MyProfileInteractorImpl.getInstance().fetchPlanPackage(new Interactor.Callback<JSONObject>() {
            @Override
            public void onCompleted(JSONObject pack) {
                LOG.info("fetchPlanPackage(), response={}", pack);
                // setPackInfo must run first, because selecting a plan reads caps from the map it
                // fills.
                if (YourPlanPresenterImpl.this.view != null) {
                    YourPlanPresenterImpl.this.view.setPackInfo(pack);
                    YourPlanPresenterImpl.this.view.showPlanDetail(MyProfileInteractorImpl.getInstance().getOrgType());
                    YourPlanPresenterImpl.this.view.setCurrentPlan(MyProfileInteractorImpl.getInstance().getOrgType());
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Errors are only logged, and the view is left as it was.
                LOG.error("fetchPlanPackage(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }
}
