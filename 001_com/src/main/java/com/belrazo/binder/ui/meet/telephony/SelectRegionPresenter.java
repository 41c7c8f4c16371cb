/*
 * Presenter contract for the region picker, adding nothing beyond MvpPresenter.
 */
package com.belrazo.binder.ui.meet.telephony;

import com.belrazo.binder.ui.base.MvpPresenter;

public interface SelectRegionPresenter  extends MvpPresenter<SelectRegionView, Void> {

}
