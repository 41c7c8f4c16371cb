/*
 * Reuses the contacts screen unchanged except for its action bar, titled Contacts, with no left
 * button and a normal right button labelled Close.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.widget.ActionBarView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DirectMessageFragment extends ContactsFragment {
    private final static Logger logger = LoggerFactory.getLogger(DirectMessageFragment.class);

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Contacts);
                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Close);
            }
        };
    }
}
