// Stand-in for the meet SDK's chat message.
package com.belrazo.meetsdk;

public interface ChatMessage {
    Participant getSender();
}
