package com.belrazo.binder.sdk;

import android.os.Bundle;

/**
 * userId identifies the avatar that was long-pressed; data carries extra context.
 */
public interface UserAvatarLongClickCallback {
    /**
     * Callback for user avatar long click event
     * @param userId
     * @param data
     */
    void onUserAvatarLongClicked(String userId, Bundle data);
}
