package com.belrazo.binder.sdk;

import android.os.Bundle;

/**
 * Lets the host app take over inviting people to a chat.
 */
public interface InviteToChatCallback {
    /**
     * Called when the user asks to invite members to a binder.
     *
     * @param binderId - the id of the binder.
     * @param extras   - extra values, may be null.
     */
    void onInviteToChat(String binderId, Bundle extras);
}
