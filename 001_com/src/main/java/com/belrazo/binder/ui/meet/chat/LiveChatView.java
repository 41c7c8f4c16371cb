package com.belrazo.binder.ui.meet.chat;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.meetsdk.ChatMessage;

import java.util.List;

/**
 * Chat list view driven by the presenter; every list holds ChatMessage objects that the fragment
 * casts to MxChatMessage.
 */
public interface LiveChatView extends MvpView {
    /**
     * set all rows to list
     * @param comments total comments to display
     */
    void setListItems(List<ChatMessage> comments);

    /**
     * notify message room added some messages
     * @param messages message list added
     */
    void notifyItemsAdded(List<ChatMessage> messages);

    /**
     * notify message in particular room updated
     * @param messages message list updated
     */
    void notifyItemUpdated(List<ChatMessage> messages);

    /**
     * notify message in particular room removed
     * @param messages message list removed
     */
    void notifyItemRemoved(List<ChatMessage> messages);
}
