/*
 * Presenter contract that ties a MentionsView to an entity whose mentions are loaded.
 */
package com.belrazo.binder.ui.search;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface MentionsPresenter extends MvpPresenter<MentionsView, EntityBase> {

}
