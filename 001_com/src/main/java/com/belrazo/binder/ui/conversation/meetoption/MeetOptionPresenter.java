package com.belrazo.binder.ui.conversation.meetoption;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

/**
 * The presenter interface of Meet Option
 */
public interface MeetOptionPresenter extends MvpPresenter<MeetOptionView, UserBinder>{

    /**
     * Start a meet
     * @param topic The topic of the meet.
     * @param members The selected members.
     * @param selectedAll is all select.
     */
    void startMeet(String topic, List<ContactInfo<?>> members, boolean selectedAll);
}
