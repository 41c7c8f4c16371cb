/*
 * Specializes the contacts screen so that its mobile, team and business directory destinations
 * each open as a phone fragment hosted by the stack activity, with the given arguments passed
 * through UIDevice.showAdaptiveUI.
 */
package com.belrazo.binder.ui.contacts;

import android.os.Bundle;

import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.teams.TeamsPhoneFragment;
import com.belrazo.binder.ui.util.UIDevice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmbedContactsFragment extends ContactsFragment {
    private final static Logger logger = LoggerFactory.getLogger(EmbedContactsFragment.class);

    @Override
    protected void navigateToMobileView(Bundle args) {
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                LocalContactsPhoneFragment.class.getName(), args, null);
    }

    @Override
    protected void navigateToTeamView(Bundle args) {
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                TeamsPhoneFragment.class.getName(), args, null);
    }

    @Override
    protected void navigateToBizView(Bundle args) {
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                BizDirectoryPhoneFragment.class.getName(), args, null);
    }
}
