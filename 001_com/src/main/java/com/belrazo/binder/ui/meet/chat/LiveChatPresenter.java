package com.belrazo.binder.ui.meet.chat;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Chat presenter; its view is a LiveChatView and it takes no init data.
 */
public interface LiveChatPresenter extends MvpPresenter<LiveChatView,Void> {
    /**
     * send message to current chat group
     * @param message message content
     */
    void sendMessage(String message);
}
