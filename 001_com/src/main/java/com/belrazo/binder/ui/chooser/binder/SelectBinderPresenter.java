/*
 * Operations the binder chooser screen asks of its presenter: loading binders, creating one by
 * name, and posting a selection.
 */
package com.belrazo.binder.ui.chooser.binder;

import android.os.Bundle;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface SelectBinderPresenter extends MvpPresenter<SelectBinderView, Void> {
    void onBoardSelected(UserBinder binder, Bundle args);

    void loadBinders();

    void createBinder(String topic);
}
