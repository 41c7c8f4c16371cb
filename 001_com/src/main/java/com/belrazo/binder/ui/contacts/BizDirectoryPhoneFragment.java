/*
 * Business directory for phones: popFragment closes the adaptive UI instead of popping a parent
 * stack or an activity fragment.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.ui.util.UIDevice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BizDirectoryPhoneFragment extends BizDirectoryFragment {
    private static final Logger logger = LoggerFactory.getLogger(BizDirectoryPhoneFragment.class);

    @Override
    public void popFragment() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }
}
