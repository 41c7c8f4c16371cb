/*
 * Login delegate that adds logout handling to its generic UI delegate role.
 */
package com.belrazo.binder.ui.provider;

import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.base.UIDelegate;
import com.belrazo.binder.ui.login.LoginPresenter;

public interface LoginServiceProvider extends UIDelegate<LoginPresenter, Fragment> {
    /**
     * Handle logout
     */
    void onLogout();
}
