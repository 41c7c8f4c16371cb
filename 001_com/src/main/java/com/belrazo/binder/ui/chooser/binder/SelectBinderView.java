/*
 * Callbacks the presenter uses to deliver loaded binders and binder-creation results to the
 * chooser screen.
 */
package com.belrazo.binder.ui.chooser.binder;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.Collection;

public interface SelectBinderView extends MvpView {
    void updateBinders(Collection<UserBinder> userBinders);

    void onNewBinderCreateSuccess(UserBinder userBinder);

    void onNewBinderCreateFailed(int errorCode, String message);
}
