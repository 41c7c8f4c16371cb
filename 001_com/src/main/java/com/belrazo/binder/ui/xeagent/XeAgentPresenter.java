/*
 * Presenter contract for the desktop agent screen, adding a download-link request to MvpPresenter.
 */
package com.belrazo.binder.ui.xeagent;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface XeAgentPresenter extends MvpPresenter<XeAgentView, UserObject> {
    void requestDownloadLink();
}
