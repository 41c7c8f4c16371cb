/*
 * Stack activity whose root screen is SettingsFragment. A fresh start creates and pushes the
 * fragment under "settings_fragment"; after recreation, the restored instance is found by that
 * same tag instead of being pushed again.
 */
package com.belrazo.binder.ui.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.common.MXStackActivity;

public class ProfileActivity extends MXStackActivity {

    private SettingsFragment settingsFragment;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void addPrimaryFragmentToStack(Bundle savedInstanceState) {
        // The fragment is created without arguments.
        if (savedInstanceState == null) {
            settingsFragment = (SettingsFragment) Fragment
                    .instantiate(this, SettingsFragment.class.getName());
            super.push(settingsFragment, "settings_fragment");
        } else {
            settingsFragment = (SettingsFragment) super.findFragmentByTag("settings_fragment");
        }
    }

}
