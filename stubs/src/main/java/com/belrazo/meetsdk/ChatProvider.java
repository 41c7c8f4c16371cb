// Stand-in for the meet SDK's chat component.
package com.belrazo.meetsdk;

import java.util.List;

public interface ChatProvider {
    interface OnChatEventListener {
        void onReceiveMessages(ChatProvider provider, List<ChatMessage> messages);
    }

    List<ChatMessage> getMessages();

    void sendMessage(String message, ApiCallback<Void> callback);
}
