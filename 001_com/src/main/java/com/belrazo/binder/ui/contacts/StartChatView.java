/*
 * Callbacks the start-chat presenter uses to fill the screen and open the chat.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpView;

public interface StartChatView extends MvpView {
    void startConversation(InviteesVO inviteesVO, UserObject user);
    void initViews(UserObject user);
}
