package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;

import java.util.List;

/**
 * Common interfaces definitions for Schedule/Edit Meet
 *
 *
 */
public interface ScheduleMeetView extends MvpView {

    /**
     * Close the UI
     */
    void onClose();

    /**
     * Show the UI
     *
     * @param binder
     * @param info
     * @param myFirstName
     */
    void updateUI(UserBinder binder, MeetInfo info, String myFirstName);

    /**
     * Notify the attendees row to add items;
     *
     * @param attendeeList The list of attendee to add
     */
    void notifyAttendeeItemsAdded(List<ContactInfo<?>> attendeeList);

    /**
     * Notify the attendees row to delete items;
     *
     * @param attendeeList The list of attendee to delete
     */
    void notifyAttendeeItemsDeleted(List<ContactInfo<?>> attendeeList);

    /**
     * Add the event to the system
     *
     * @param binder The event to be add
     */
    void addToCalendar(UserBinder binder);
}
