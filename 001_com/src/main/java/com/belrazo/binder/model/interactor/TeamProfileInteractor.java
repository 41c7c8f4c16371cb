/*
 * Declares the operations on one team the signed-in user belongs to: listing members, renaming,
 * deleting, leaving, adding and removing members, and passing ownership. Changes this interactor
 * makes reach OnTeamProfileCallback only between subscribe and unsubscribe.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.List;

/**
 * One team the signed-in user belongs to: its members, name and owner.
 */
public interface TeamProfileInteractor extends Interactor {

    /**
     * Receives change notices; setAsTeamOwner calls onTeamMembersUpdated and then
     * onTeamOwnerChanged.
     */
    interface OnTeamProfileCallback {
        void onTeamMembersAdded(List<TeamMember> members);

        void onTeamMembersUpdated(List<TeamMember> members);

        void onTeamMembersRemoved(List<TeamMember> members);

        void onTeamOwnerChanged(TeamMember owner);

        void onTeamUpdated();
    }

    /** team: the user's entry for the team; callback may be null. */
    void init(UserTeam team, OnTeamProfileCallback callback);

    /** From now on this interactor's own changes reach the OnTeamProfileCallback. */
    void subscribe();

    void unsubscribe();

    void retrieveTeamMembers(Callback<List<TeamMember>> callback);

    void updateTeamName(String name, Callback<UserTeam> callback);

    /** Deletes the team; only its owner may, and only when no one else is left in it. */
    void deleteTeam(Callback<UserTeam> callback);

    /**
     * Removes the signed-in user from the team, and fails when the user is not among its members.
     */
    void leaveTeam(Callback<Void> callback);

    /** Adds the users named by email or user id. */
    void addMembers(InviteesVO invitees, Callback<Void> callback);

    void removeMember(TeamMember member, Callback<TeamMember> callback);

    void setAsTeamOwner(TeamMember member, Callback<TeamMember> callback);
}
