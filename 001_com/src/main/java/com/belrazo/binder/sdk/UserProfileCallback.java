package com.belrazo.binder.sdk;

import android.os.Bundle;

/**
 * If this is not implemented, the default profile view opens for userId.
 */
public interface UserProfileCallback {
    /**
     * Open the user profile. If it was not implemented will open as default.
     * @param userId
     * @param data
     */
    void openUserProfile(String userId, Bundle data);
}
