package com.belrazo.binder.ui.meet.telephony;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.meetsdk.MxSession;

import java.util.List;

/**
 * View for choosing a call-in region.
 */
public interface SelectRegionView extends MvpView {

    /**
     * This method is for setting select region list items.
     *
     * @param phoneNumberInfos is a list of phone number information items.
     */
    void setListItems(List<MxSession.PhoneNumberInfo> phoneNumberInfos );
}
