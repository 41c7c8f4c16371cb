/*
 * Each sign-in sends one request with no object id and hands the response to complete, which
 * reports success with a null value once Requests.failed lets it pass. The token sign-ins share
 * loginWithToken and differ only in the provider name sent. register sends USER_REGISTER and, only
 * when that succeeds, signs in through loginWithEmail with the same email, password and callback.
 * The caller therefore gets one outcome covering both steps.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.Requests;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;

public class LoginInteractorImpl implements LoginInteractor {

    @Override
    public void loginWithEmail(String email, String password, Callback<Void> callback) {
        JsonRequest req = Requests.request("USER_LOGIN", null, null);
        req.addDataItem("email", email);
        req.addDataItem("password", password);
        complete(Requests.send(req), callback);
    }

    @Override
    public void loginWithFacebookToken(String token, Callback<Void> callback) {
        loginWithToken("facebook", token, callback);
    }

    @Override
    public void loginWithGoogleToken(String token, Callback<Void> callback) {
        loginWithToken("google", token, callback);
    }

    @Override
    public void loginWithQQ(String openId, String token, String appId, Callback<Void> callback) {
        loginWithToken("qq", token, callback);
    }

    @Override
    public void loginWithWeibo(String uid, String token, Callback<Void> callback) {
        loginWithToken("weibo", token, callback);
    }

    private void loginWithToken(String provider, String token, Callback<Void> callback) {
        JsonRequest req = Requests.request("USER_LOGIN_WITH_TOKEN", null, null);
        req.addDataItem("provider", provider);
        req.addDataItem("token", token);
        complete(Requests.send(req), callback);
    }

    @Override
    public void register(String email, String firstName, String lastName, String password, String timezone,
                         Callback<Void> callback) {
        JsonRequest req = Requests.request("USER_REGISTER", null, null);
        req.addDataItem("email", email);
        req.addDataItem("first_name", firstName);
        req.addDataItem("last_name", lastName);
        req.addDataItem("password", password);
        req.addDataItem("timezone", timezone);
        JsonResponse response = Requests.send(req);
        if (Requests.failed(response, callback)) {
            return;
        }
        // A registration failure has already returned above, so the callback hears either that
        // failure or the sign-in's outcome, never both.
        loginWithEmail(email, password, callback);
    }

    private static void complete(JsonResponse response, Callback<Void> callback) {
        if (!Requests.failed(response, callback) && callback != null) {
            // null is the only Void value.
            callback.onCompleted(null);
        }
    }
}
