/*
 * Supplies the meet SDK with model entities. A participant wraps its roster entry together with a
 * UserObject for the roster's user id, and a chat message is wrapped as MxChatMessage. The binder
 * calls all start from the session's meet binder id; getUserBinder and createPage go through
 * getBinderObject, so a session with no binder id gives null at every step. Nothing is cached, and
 * each call builds new objects.
 */
package com.belrazo.binder.model;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.MxChatMessage;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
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
        // A roster entry with no user id gets a null user rather than a user with an empty id.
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
        // Builds a new BinderObject on each call; it holds only the id.
        return TextUtils.isEmpty(binderId) ? null : new BinderObject(binderId);
    }

    /** A shared page goes into the meet binder as a whiteboard file; null when the session has no binder. */
    @Override
    public BinderPage createPage(MxSessionCoreImpl session, String name) {
        BinderObject binder = getBinderObject(session);
        if (binder == null) {
            return null;
        }
        // A one-slot array lets the anonymous callback pass its result out.
        final BinderFile[] file = {null};
        FileImportInteractorImpl importer = new FileImportInteractorImpl();
        importer.init(binder);
        // The slot is read right after this call returns, so only a callback that runs before then
        // yields a page. An error leaves the slot null.
        importer.createWhiteboardFile(null, 0, 0, name, new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile created) {
                file[0] = created;
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
        // Getting the new file's first page sends one more page-list request.
        return file[0] == null ? null : file[0].getFirstPage();
    }
}
