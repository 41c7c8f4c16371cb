/*
 * A TeamsFragment whose back action closes the whole adaptive UI instead of popping a single
 * fragment from a stack.
 */
package com.belrazo.binder.ui.teams;

import com.belrazo.binder.ui.util.UIDevice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The fragment for showing user team list
 */
public class TeamsPhoneFragment extends TeamsFragment {
    private static Logger logger = LoggerFactory.getLogger(TeamsPhoneFragment.class);

    @Override
    protected void onBack() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }
}
