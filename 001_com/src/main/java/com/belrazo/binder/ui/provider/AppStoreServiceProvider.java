/*
 * Settings delegate, tied to SettingsFragment, that adds one action for reviewing the app.
 */
package com.belrazo.binder.ui.provider;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.UIDelegate;
import com.belrazo.binder.ui.settings.SettingsFragment;

public interface AppStoreServiceProvider extends UIDelegate<MvpPresenter, SettingsFragment> {
    void onReviewApp();
}
