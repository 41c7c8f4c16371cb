/*
 * Presenter contract for the start-chat screen, adding the startChat action.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.EntityVO;

public interface StartChatPresenter extends MvpPresenter<StartChatView, EntityVO> {
    void startChat();
}
