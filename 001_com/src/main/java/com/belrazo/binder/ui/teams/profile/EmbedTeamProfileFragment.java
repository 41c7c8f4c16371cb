/*
 * Titles the action bar with the team name and hides its left button; the right image button
 * appears only for a team of type 10 that is not read-only.
 */
package com.belrazo.binder.ui.teams.profile;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserTeam;

public class EmbedTeamProfileFragment extends TeamProfileFragment {

    @Override
    public void updateActionBar(UserTeam team) {
        if (mActionBar != null) {
            mActionBar.setTitle(team.getName());
            
            mActionBar.hideLeftButton();
            if (team.getType() == 10 && !mIsReadOnly) {
                mActionBar.showRightButtonAsImage(R.drawable.file_action);
            } else {
                mActionBar.hideRightButton();
            }
        }
    }
}
