package com.belrazo.binder.ui.meet.telephony;

import android.content.Context;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.meetsdk.ApiCallback;

/**
 * View side of the dial-in screen.
 */
public interface DialInView extends MvpView {
    /**
     * This method is for setting the location and number
     *
     * @param location is a string representing the location.
     * @param number is a string representing the dial phone number.
     */
    void setLocationNumber(String location, String number);

    /**
     * This method is for setting current meet id.
     *
     * @param sessionKey is a string representing current meet id.
     */
    void setMeetId(String sessionKey);

    /**
     * This method is for setting current participant number.
     *
     * @param participantNum is a string representing current participant number.
     */
    void setParticipantNumber(String participantNum);

    /**
     * This method is for getting the context
     *
     * @return the current context.
     */
    Context getContext();

    /**
     *This method is for requesting the call permission.
     *
     * @param callback is invoked when the request permissions
     * process complete or cancel.
     */
    void requestCallPermission(ApiCallback<Void> callback);
}
