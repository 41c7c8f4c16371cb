/*
 * Declares the calls a presenter makes on the timeline screen. They replace the whole list or
 * apply added, updated and deleted rows, open the binder, meet, settings, add and filter screens,
 * show the connection status, report a declined invite and start ringing for a meet.
 */
package com.belrazo.binder.ui.timeline;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The timeline screen as its presenter drives it: the list of binders, meets and chats, and the
 * screens opened from it.
 */
public interface TimelineView extends MvpView {

    /**
     * Replaces the whole list, while the three notify methods below apply only the rows that
     * changed.
     */
    void setListItems(List<UserBinder> items);

    void notifyItemsAdded(List<UserBinder> items);

    void notifyItemsUpdated(List<UserBinder> items);

    void notifyItemsDeleted(List<UserBinder> items);

    void openBinder(UserBinder userBinder);

    void openMeetInfo(UserBinder meet);

    void showBinderSettings(UserBinder userBinder);

    void showAddType();

    /** 3 connected, 2 connecting, 1 not connected. */
    void updateConnectionStatus(int connectionStatus);

    void showFilters(List<UserCategory> categories);

    /**
     * Receives the people who sent the declined invite; the list can be empty when the binder had
     * no owner.
     */
    void onDeclineBinderSuccess(InviteesVO invitees);

    /**
     * Starts ringing for a meet the user is invited to, once it has started.
     */
    void startRing(UserBinder meet);
}
