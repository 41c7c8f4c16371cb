/*
 * Adapts an in-memory session message to ChatMessage: the text comes straight from the message,
 * not from a server query, and the sender is looked up in the session by the message's sender
 * value. The item id is the message's sequence as text, so sequence 7 gives "7".
 */
package com.belrazo.binder.model.entity;

import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.internal.MxSessionCoreImpl;

/**
 * A chat message of a meet as one member sees it (object id = session id, item id = the message's
 * sequence number in the session).
 */
public class MxChatMessage extends EntityBase implements ChatMessage {

    private final MxSessionCoreImpl mSession;
    private final MxSessionCoreImpl.Message mMessage;

    public MxChatMessage(MxSessionCoreImpl session, MxSessionCoreImpl.Message message) {
        super(session.getSessionId(), String.valueOf(message.getSequence()));
        mSession = session;
        mMessage = message;
    }

    /** The sender's roster entry (a SessionRoster), null when the sender is unknown. */
    @Override
    public Participant getSender() {
        return mSession.participant(mMessage.getSender());
    }

    public String getMessage() {
        return mMessage.getText();
    }
}
