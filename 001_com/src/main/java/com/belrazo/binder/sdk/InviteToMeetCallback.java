package com.belrazo.binder.sdk;

import android.os.Bundle;

/**
 * Lets the host app take over inviting people to a meet.
 */
public interface InviteToMeetCallback {
    /**
     * Called when the user asks to invite (or re-invite) someone to a meet.
     *
     * @param meetId  - the id of the meet.
     * @param meetUrl - the url of the meet.
     * @param extras  - extra values, may be null.
     */
    void onInviteToMeet(String meetId, String meetUrl, Bundle extras);
}
