/*
 * Actions on an organization invitation, each keyed by org id: accept it or decline it.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.MvpPresenter;

public interface JoinBusinessOrgPresenter extends MvpPresenter<JoinBusinessOrgView, Void> {
    void joinNow(String orgId);

    void decline(String orgId);
}
