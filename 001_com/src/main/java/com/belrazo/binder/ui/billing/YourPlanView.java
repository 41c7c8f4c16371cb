/*
 * Methods the presenter calls to fill the plan screen with fetched data.
 */
package com.belrazo.binder.ui.billing;

import com.belrazo.binder.ui.base.MvpView;

import org.json.JSONObject;

public interface YourPlanView extends MvpView {
    void setPackInfo(JSONObject pack);

    void showPlanDetail(String orgType);

    void setCurrentPlan(String orgType);
}
