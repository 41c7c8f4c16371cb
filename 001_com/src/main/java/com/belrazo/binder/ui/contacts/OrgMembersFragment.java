/*
 * Reuses its parent directory fragment with pending members excluded, and drives an action bar
 * handed in through setActionBar, showing Cancel as the left button at the root level and Back
 * deeper in. popFragment here tears down the adaptive UI instead of popping a single fragment.
 */
package com.belrazo.binder.ui.contacts;

import android.os.Bundle;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgMembersFragment extends BizDirectoryFragment {
    private final static Logger logger = LoggerFactory.getLogger(OrgMembersFragment.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter.setExcludePendingMember(true);

    }

    public void setActionBar(ActionBarView actionbar) {
        mActionbar = actionbar;
    }

    @Override
    public void popFragment() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    protected void updateTitle(String title, boolean isRoot) {
        super.updateTitle(title, isRoot);
        // Without an action bar only the inherited title update runs.
        if (mActionbar != null) {
            if (isRoot) {
                mActionbar.showLeftButtonAsNormal(R.string.Cancel);
            } else {
                mActionbar.showDefaultBackButton(R.string.Back);
            }
        }
    }
}
