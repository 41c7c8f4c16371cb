/*
 * Feeds the dial-in screen and places the call. onViewCreate keeps the view and fills it from
 * LiveMeetManager. onSelectPhoneNumber turns a call-in number into a dial string carrying the
 * meeting and participant codes, then asks the view for call permission before launching it.
 */
package com.belrazo.binder.ui.meet.telephony;

import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.SessionError;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation class of DialInPresenter
 */
public class DialInPresenterImpl implements DialInPresenter {
    private static final Logger LOG = LoggerFactory.getLogger(DialInPresenterImpl.class);

    private DialInView view;

    @Override
    public void initialize(Void extra) {

    }

    @Override
    public void cleanup() {

    }

    @Override
    public void onViewCreate(DialInView view) {
        this.view = view;
        List<MxSession.PhoneNumberInfo> numbers = LiveMeetManager.getInst().getTelephonyCallinNumbers();
        if (!numbers.isEmpty()) {
            // Preselects the first call-in entry; an empty list leaves the view's default text in
            // place.
            this.view.setLocationNumber(numbers.get(0).location, numbers.get(0).number);
        }
        this.view.setMeetId(LiveMeetManager.getInst().getMeetId());
        // Without a roster, no participant number is shown.
        if (null != LiveMeetManager.getInst().getMyRoster()) {
            this.view.setParticipantNumber(String.valueOf(LiveMeetManager.getInst().getMyRoster().getParticipantNum()));
        }
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void onSelectPhoneNumber(String phoneNum) {

        // "#" is sent as %23 because a raw # in a tel URI would start the fragment, and Uri.parse
        // would cut the dial string there.
        final String encodedHash = Uri.encode("#");
        // phone+pause+pause+pause+meet_id+#+pause+pause+participant_id+#

        StringBuilder sb = new StringBuilder();
        // Each comma is a dialer pause. For example, number 5550100, meet id 123 and participant
        // id 45 give 5550100,,,123%23,,45%23.
        sb.append(phoneNum)
                .append(",,,")
                .append(LiveMeetManager.getInst().getMeetId())
                .append(encodedHash);
        if (null != LiveMeetManager.getInst().getMyRoster()) {
            sb.append(",,")
                    .append(LiveMeetManager.getInst().getMyRoster().getParticipantId())
                    .append(encodedHash);
        }
        phoneNum = sb.toString();
        LOG.debug("Call " + phoneNum);

        // Dial this  number
        final Intent intent = new Intent(android.content.Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (null != view) {
            // ACTION_CALL needs CALL_PHONE, so the intent starts only from the permission
            // callback; the view is checked again there because onViewDestroy may have cleared it
            // in the meantime.
            view.requestCallPermission(new ApiCallback<Void>() {
                public void startCall(Void aVoid) {
                    // Start the activity
                    if (null != view) {
                        view.getContext().startActivity(intent);
                    }
                }

                @Override
                public void onCompleted(Void aVoid) {
                    startCall(aVoid);
                }

                @Override
                public void onFailed(SessionError sessionError) {

                }
            });
        }
    }
}
