package com.belrazo.binder.ui.teams;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.ContactInfo;

/**
 * The presenter of the UserTeam list view
 */
public interface TeamsPresenter extends MvpPresenter<TeamsView, Void> {

    /**
     * record invitee when checked
     *
     * @param contact
     *         The invitee
     */
    void notifyInviteeAdded(ContactInfo contact);

    /**
     * delete the invitee when not checked
     *
     * @param contact
     *         contact information
     */
    void notifyInviteeRemoved(ContactInfo contact);
}
