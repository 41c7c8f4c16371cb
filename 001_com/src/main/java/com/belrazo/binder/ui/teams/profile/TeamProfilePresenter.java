/*
 * Declares the team actions the profile screen forwards, on top of the MvpPresenter lifecycle, for
 * a TeamProfileView fed with EntityVO data.
 */
package com.belrazo.binder.ui.teams.profile;

import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.EntityVO;

public interface TeamProfilePresenter extends MvpPresenter<TeamProfileView, EntityVO> {

    void onViewResume();

    void changeTeamName(String newName);

    void leaveTeam();

    void deleteTeam();

    void deleteTeamConfirmed();

    void removeMember(TeamMember member);

    void setAsTeamOwner(TeamMember member);
}
