/*
 * Presenter contract for the invitation screen, with no initialization data. It declares actions
 * for removing invitees, creating a team, inviting to a binder, meeting, organization or team,
 * starting or scheduling meetings, mailing a link and adding existing members.
 */
package com.belrazo.binder.ui.invitation;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

public interface InvitationPresenter extends MvpPresenter<InvitationView, Void> {

    void removeInvitee(ContactInfo contactInfo);

    void createTeam(String teamName);

    void inviteMembers(UserTeam team);

    void createNewBinder();

    void onScheduleMeet();

    void onMailLink(Bundle bundle);

    void addExistingMember(BinderObject binder);

    void inviteToBinder();

    void startAdhocMeet();

    void inviteToLiveMeet();

    void inviteToOrg();

    void inviteToTeam();

    void addExistingInviteMember(List<Object> contactInfos);
}
