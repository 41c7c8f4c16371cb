/*
 * Responds to the phone-call callbacks of its base receiver by pausing meeting audio when an
 * incoming or outgoing call starts, and resuming it when a call ends or is missed. Pausing and
 * resuming work on the shared LiveMeetManager instance and are skipped when it does not exist.
 */
package com.belrazo.binder.ui.meet.misc;

import android.content.Context;

import com.belrazo.binder.ui.base.PhonecallReceiver;
import com.belrazo.binder.ui.meet.LiveMeetManager;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallReceiver extends PhonecallReceiver {
    private static final Logger logger = LoggerFactory.getLogger(LiveMeetManager.class);

    /**
     * Saves the VoIP state and leaves the channel before turning off voice in the meeting;
     * resumeMeetAudio undoes these steps in the same order.
     */
    private void pauseMeetAudio(){
        if (LiveMeetManager.getInst() != null) {
            LiveMeetManager.getInst().saveAndLeaveVoip();
            LiveMeetManager.getInst().disableVoiceInMeeting();
        }
    }

    /**
     * Restores the saved VoIP state first, then re-enables voice, mirroring pauseMeetAudio.
     */
    private void resumeMeetAudio(){
        if (LiveMeetManager.getInst() != null) {
            LiveMeetManager.getInst().restoreVoip();
            LiveMeetManager.getInst().enableVoiceInMeeting();
        }
    }

    @Override
    protected void onIncomingCallStarted(Context ctx, String number, Date start) {
        logger.info("onIncomingCallStarted");
        pauseMeetAudio();
    }

    @Override
    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
        logger.info("onOutgoingCallStarted");
        pauseMeetAudio();
    }

    @Override
    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
        logger.info("onIncomingCallEnded");
        resumeMeetAudio();
    }

    @Override
    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
        logger.info("onOutgoingCallEnded");
        resumeMeetAudio();
    }

    @Override
    protected void onMissedCall(Context ctx, String number, Date start) {
        logger.info("onMissedCall");
        resumeMeetAudio();
    }

}
