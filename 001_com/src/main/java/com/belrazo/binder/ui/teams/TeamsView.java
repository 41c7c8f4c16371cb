/*
 * Lets a presenter fill the team list, apply additions, updates and deletions to it, and report a
 * change in an invitee's state.
 */
package com.belrazo.binder.ui.teams;

import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

/**
 * A view representing an interface for the teams.
 */
public interface TeamsView extends MvpView {
    void setListItems(List<UserTeam> items);

    void notifyItemsAdded(List<UserTeam> items);

    void notifyItemsUpdated(List<UserTeam> items);

    void notifyItemsDeleted(List<UserTeam> items);

    void onInviteeStateChanged(ContactInfo contact);
}
