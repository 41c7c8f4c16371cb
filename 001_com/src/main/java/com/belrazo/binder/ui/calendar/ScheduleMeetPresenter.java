package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;

import java.util.List;

/**
 * Define the interfaces for Schedule/Edit Meet
 *
 */
public interface ScheduleMeetPresenter extends MvpPresenter<ScheduleMeetView, Long> {

    /**
     * set the Binder who will schedule Meet in
     *
     * @param binder the Binder object
     */
    void setScheduledBinder(UserBinder binder);

    /**
     * Schedule meet with the specific {@link MeetInfo} and {@link ContactInfo}
     *
     * @param meetInfo  the {@link MeetInfo}
     * @param inviteList the List {@link ContactInfo}
     * @param binderId the binderId to schedule Meet in
     */
    void schedule(MeetInfo meetInfo, List<ContactInfo<?>> inviteList, String binderId);

}
