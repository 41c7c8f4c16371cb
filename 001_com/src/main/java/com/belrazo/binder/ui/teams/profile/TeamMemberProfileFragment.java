/*
 * Member profile within teams whose action bar has the Profile title, no left button and a text
 * Close button on the right; getBarConfiguration returns this setup whatever isRootView is.
 */
package com.belrazo.binder.ui.teams.profile;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.profile.MemberProfileFragment;
import com.belrazo.binder.ui.widget.ActionBarView;

public class TeamMemberProfileFragment extends MemberProfileFragment {
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {

            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Profile);

                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Close);
            }
        };
    }
}
