package com.belrazo.binder.ui.webclip;

import com.belrazo.binder.ui.base.MvpView;

/**
 * <p>
 * Web clip view
 * </p>
 */
public interface WebClipView extends MvpView {

}
