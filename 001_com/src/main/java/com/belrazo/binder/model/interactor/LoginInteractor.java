/*
 * Declares sign-in with email and password or with a token from an outside provider, and
 * registration; each answers through a Callback<Void>, so success carries no value.
 */
package com.belrazo.binder.model.interactor;

/**
 * Sign-up and sign-in.
 */
public interface LoginInteractor extends Interactor {

    void loginWithEmail(String email, String password, Callback<Void> callback);

    void loginWithFacebookToken(String token, Callback<Void> callback);

    void loginWithGoogleToken(String token, Callback<Void> callback);

    void loginWithQQ(String openId, String token, String appId, Callback<Void> callback);

    void loginWithWeibo(String uid, String token, Callback<Void> callback);

    /** Registers the user, then signs the new user in. */
    void register(String email, String firstName, String lastName, String password, String timezone,
                  Callback<Void> callback);
}
