/*
 * Binds the presenter contract to an ActionPanelView with a Context for initialization.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;

import com.belrazo.binder.ui.base.MvpPresenter;

public interface ActionPanelPresenter extends MvpPresenter<ActionPanelView,Context> {

}
