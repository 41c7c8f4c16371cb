package com.belrazo.binder.ui.meet.telephony;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Presenter for the dial-in screen.
 */
public interface DialInPresenter extends MvpPresenter<DialInView, Void> {
    /**
     * This method is called when a dial phone number selected.
     *
     * @param phoneNum is the phone number for dial.
     */
    void onSelectPhoneNumber(String phoneNum);
}
