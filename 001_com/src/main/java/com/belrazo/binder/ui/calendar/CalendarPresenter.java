/*
 * Operations the calendar screen forwards to its presenter: starting, joining, accepting and
 * declining meetings, and reacting to a picked date. It also has a timer that CalendarFragment
 * starts on resume and stops on pause.
 */
package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.Date;

public interface CalendarPresenter extends MvpPresenter<CalendarFragmentView, Void>{

    void startAdhocMeet();

    void startScheduledMeet(UserBinder meet);

    void joinMeet(UserBinder meet);

    void acceptMeet(UserBinder meet);

    void declineMeet(UserBinder meet, InviteesVO inviteesVO);

    void onDateSelect(Date day, Date dateOnCalendarView);

    void startTimer();

    void stopTimer();

}
