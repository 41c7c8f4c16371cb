/*
 * Works like LocalContactsFragment, except that Back always closes the adaptive UI instead of
 * popping a fragment.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.ui.util.UIDevice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalContactsPhoneFragment extends LocalContactsFragment {
    private static final Logger logger = LoggerFactory.getLogger(LocalContactsPhoneFragment.class);

    @Override
    protected void onBack() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

}
