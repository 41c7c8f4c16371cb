package com.belrazo.binder.model;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.MxChatMessage;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.internal.MxSessionCoreImpl;
import com.belrazo.meetsdk.internal.MxSessionManager;

/**
 * Gives the meet SDK the model's entities for a session: its roster entries as SessionRoster, its chat
 * messages as MxChatMessage, and the meet binder as BinderObject / UserBinder.
 */
final class MeetEntityFactory implements MxSessionManager.EntityFactory {

    @Override
    public Participant createParticipant(MxSessionCoreImpl session, MxSessionCoreImpl.Roster roster) {
        String userId = roster.getUserId();
        UserObject user = TextUtils.isEmpty(userId) ? null : new UserObject(userId, "");
        return new SessionRoster(session, roster, user);
    }

    @Override
    public ChatMessage createChatMessage(MxSessionCoreImpl session, MxSessionCoreImpl.Message message) {
        return new MxChatMessage(session, message);
    }

    /** The signed-in user's entry for the meet binder, null when the session has no binder. */
    @Override
    public UserBinder getUserBinder(MxSessionCoreImpl session) {
        BinderObject binder = getBinderObject(session);
        return binder == null ? null : binder.getUserBinder();
    }

    /** The meet binder, null when the session has none. */
    @Override
    public BinderObject getBinderObject(MxSessionCoreImpl session) {
        String binderId = session.getMeetBinderId();
        return TextUtils.isEmpty(binderId) ? null : new BinderObject(binderId);
    }
}
