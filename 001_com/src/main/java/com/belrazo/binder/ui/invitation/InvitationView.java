/*
 * Callbacks the invitation presenter drives its screen with: invitee add and remove, next button
 * visibility, team creation and member-add results, and the hand-off to binder creation.
 */
package com.belrazo.binder.ui.invitation;

import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.ArrayList;

public interface InvitationView extends MvpView {
    void onInviteeAdded(ContactInfo contactInfo);

    void onInviteeRemoved(ContactInfo contactInfo);

    void showNextButton(boolean visible);

    void onTeamCreateFailed(int errorCode);

    void onTeamCreateSuccess(UserTeam userTeam);

    void onAddTeamMemberSuccess();

    void onAddTeamMemberFailed(int errorCode);

    void navToCreateNewBinder(ArrayList<Object> invitees, InviteesVO inviteesVO);
}
