/*
 * Presenter contract for the floating meeting view, taking no initialization data.
 */
package com.belrazo.binder.ui.meet.floating;

import com.belrazo.binder.ui.base.MvpPresenter;

public interface MeetFloatingPresenter extends MvpPresenter<MeetFloatingView, Void> { }
