/*
 * Contract through which the calendar presenter drives its screen. It pushes meetings grouped by
 * day and the calendar's day list, reports added, updated or deleted meetings and a decline
 * result, requests navigation, and reads which date is shown.
 */
package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.CalendarListItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface CalendarFragmentView extends MvpView {

    void showScheduleError(int errorCode);

    void setMeetListData(Map<String, List<UserBinder>> meets, Date date);

    void refreshMeetList(Map<String, List<UserBinder>> meets);


    void notifyItemsAdded(List<UserBinder> binders);

    void notifyItemsUpdated(List<UserBinder> binders);

    void notifyItemsDeleted(List<UserBinder> binders);


    void setListItems(ArrayList<CalendarListItem> list, Date date);

    Date getCurrentDate();

    void navigateToMeet(String todoid);

    void onDeclineMeetSuccess(InviteesVO inviteesVO);
}
