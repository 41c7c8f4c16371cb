/*
 * Team member profile for embedded use: it keeps the Profile title but hides both action bar
 * buttons, while TeamMemberProfileFragment shows a Close button on the right.
 */
package com.belrazo.binder.ui.teams.profile;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.widget.ActionBarView;

public class EmbedTeamMemberProfileFragment extends TeamMemberProfileFragment {
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {

            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Profile);

                actionbar.hideLeftButton();
                actionbar.hideRightButton();
            }
        };
    }
}
