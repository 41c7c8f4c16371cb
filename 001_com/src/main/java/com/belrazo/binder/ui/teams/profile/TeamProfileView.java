/*
 * Screen contract the team profile presenter drives: the member list, the action bar, and results
 * of renaming, deleting or leaving a team.
 */
package com.belrazo.binder.ui.teams.profile;

import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface TeamProfileView extends MvpView {
    void setListItems(List<TeamMember> list);

    void updateActionBar(UserTeam team);

    void onChangeTeamNameSuccess(UserTeam response);

    void onChangeTeamNameFailed(int errorCode);

    /**
     * Shown instead of the delete confirmation when the team has more than one member.
     */
    void showTeamNotEmptyError();

    void showDeleteTeamConfirm(UserTeam team);

    void onDeleteTeamSuccess();

    void onDeleteTeamFailed(int errorCode);

    void onLeaveTeamSuccess();

    void onLeaveTeamFailed(int errorCode);

    void notifyItemsAdded(List<TeamMember> members);

    void notifyItemsUpdated(List<TeamMember> members);

    void notifyItemsDeleted(List<TeamMember> members);
}
