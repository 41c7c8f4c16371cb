package com.belrazo.binder.sdk;

import java.util.List;

/**
 * The callback after user setting the meet option in chat window.
 */
public interface MeetOptionCallback {
    /**
     * bUseVoip and bUseVideo report the user's choices in the meet option screen; emails lists the
     * invitees.
     */
    void onStartMeet(String binderId, String subject,boolean bUseVoip,
                     boolean bUseVideo, List<String> emails);
}
