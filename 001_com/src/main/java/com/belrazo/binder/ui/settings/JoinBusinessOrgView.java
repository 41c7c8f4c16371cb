/*
 * Screen actions the invitation presenter triggers: opening email verification or closing.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.MvpView;

public interface JoinBusinessOrgView extends MvpView {

    void openEmailVerify();

    void onClose();
}
