/*
 * Actions the timeline screen hands to its presenter, one method per gesture on a row, menu or
 * button; the list adapter calls acceptBinder and declineBinder from row buttons.
 */
package com.belrazo.binder.ui.timeline;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface TimelinePresenter extends MvpPresenter<TimelineView, Void> {

    void onItemClick(UserBinder userBinder);

    void markAsFavorite(UserBinder binder, boolean state);

    void markAsRead(UserBinder binder);

    void mute(UserBinder userBinder, boolean state);

    void onMenuSettings(UserBinder userBinder);

    void onAddButtonClick();

    void acceptBinder(UserBinder binder);

    void declineBinder(UserBinder binder);

    void onFilterButtonClick();

}
