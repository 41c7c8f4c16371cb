/*
 * Contract for the signed-in user's own account: org state, profile edits, signature, session and
 * feedback. Results come back through Callback, and changes also go out to the registered
 * OnMyProfileCallback listeners.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.vo.InviteesVO;

import org.json.JSONObject;

/**
 * The signed-in user's profile, org and session.
 */
public interface MyProfileInteractor extends Interactor {

    /**
     * Listener for changes to the signed-in user. Profile edits raise onProfileUpdated, and
     * creating or accepting an org raises onUserOrgUpdated. A user update that arrives while
     * email_verified is true raises onEmailVerified.
     */
    interface OnMyProfileCallback {
        void onProfileUpdated();

        void onEmailVerified();

        void onUserOrgUpdated();
    }

    UserObject getCurrentUser();

    String getOrgId();

    String getOrgName();

    String getOrgType();

    boolean isOrgMember();

    boolean isOrgOwner();

    /**
     * Registering the same listener twice keeps a single registration.
     */
    void addMyProfileCallback(OnMyProfileCallback callback);

    void removeMyProfileCallback(OnMyProfileCallback callback);

    void updateUserProfilePicture(String picture, String picture2x, String picture4x, Callback<Void> callback);

    void clearUserProfilePicture(Callback<Void> callback);

    void updateUserInfo(String firstName, String lastName, String phoneNum, Callback<Void> callback);

    void updateUserEmail(String email, Callback<Void> callback);

    void resendEmailConfirmation(Callback<Void> callback);

    void logout(Callback<Void> callback);

    /** Drops the registered callbacks. */
    void release();

    void acceptOrgInvitation(String orgId, Callback<Void> callback);

    void declineOrgInvitation(String orgId, Callback<Void> callback);

    void sendFeedback(String subject, String message, Callback<Void> callback);

    void fetchPlanPackage(Callback<JSONObject> callback);

    void sendBusinessProInfo(Callback<Void> callback);

    void createOrg(String name, String plan, Callback<Void> callback);

    void inviteOrgMembers(InviteesVO invitees, Callback<Void> callback);

    boolean hasSignature();

    String getSignature();

    /**
     * The signature is a base64 string; deleteSignature stores an empty one.
     */
    void createSignature(String base64, Callback<Void> callback);

    void updateSignature(String base64, Callback<Void> callback);

    void deleteSignature(Callback<Void> callback);
}
