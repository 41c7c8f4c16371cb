/*
 * Callbacks a presenter uses to update a billing screen: pack data as JSON, the current plan,
 * email verification state, and the result of a send request.
 */
package com.belrazo.binder.ui.billing;

import com.belrazo.binder.ui.base.MvpView;

import org.json.JSONObject;

public interface BillingView extends MvpView {

    void setPackInfo(JSONObject packInfo);

    void showPlanDetail(String orgName);
    void setCurrentPlan(String currentPlan);
    void setUpgrade();
    void setMoreInfo();
    void isEmailVerified(boolean verified);
    void hideCreateButton();
    void onSendBusinessProInfoSuccess();
    void onSendBusinessProInfoFailed();

}
