/*
 * Settings screen for tab hosting: it inflates its own navigation bar from a ViewStub, sets the
 * title and hides both bar buttons.
 */
package com.belrazo.binder.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.ActionBarView;

public class TabSettingsFragment extends SettingsFragment {

    public static TabSettingsFragment newInstance() {
        return new TabSettingsFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Manually inflate navigation bar
        ViewStub stubNavbar = (ViewStub) view.findViewById(R.id.stub_navbar);
        ActionBarView navBar = (ActionBarView) stubNavbar.inflate();
        navBar.setTitle(R.string.Settings);
        navBar.hideLeftButton();
        navBar.hideRightButton();

        // The bar is set up before the parent's onViewCreated runs.
        super.onViewCreated(view, savedInstanceState);
    }
}
