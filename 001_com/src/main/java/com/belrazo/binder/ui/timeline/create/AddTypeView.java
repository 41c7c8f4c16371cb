/*
 * Navigation a presenter can ask of the add-type screen.
 */
package com.belrazo.binder.ui.timeline.create;

import com.belrazo.binder.ui.base.MvpView;

public interface AddTypeView extends MvpView {
    void cancel();
    void showNewBinder();
    void showContacts();
}
