/*
 * Contact profile for embedded use. The bar shows only the profile title with both side buttons
 * hidden, and onClose does nothing, so a successful removal or a close click leaves the UI in
 * place.
 */
package com.belrazo.binder.ui.profile;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.widget.ActionBarView;

public class EmbedContactProfileFragment extends ContactProfileFragment {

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
    @Override
    protected void onClose() {
        
    }
}
