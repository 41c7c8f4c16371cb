// Stand-in for the meet SDK's session manager. It keeps the sessions of this process by session id:
// starting creates one, joining by id finds or creates it. No server or media is involved.
package com.belrazo.meetsdk.internal;

import android.app.Application;
import android.text.TextUtils;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.MxSession.OnSessionEventListener;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxSessionProvider.MxSessionConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class MxSessionManager {

    /**
     * Lets the app's data layer give its own objects for the session's entries (for example its
     * roster and chat message entities, which implement Participant and ChatMessage), and the meet
     * binder of a session. Without one, the stand-in's own objects are used and the binders are null.
     */
    public interface EntityFactory {
        Participant createParticipant(MxSessionCoreImpl session, MxSessionCoreImpl.Roster roster);

        ChatMessage createChatMessage(MxSessionCoreImpl session, MxSessionCoreImpl.Message message);

        Object getUserBinder(MxSessionCoreImpl session);

        Object getBinderObject(MxSessionCoreImpl session);

        /** A page shared in the session, kept in its meet binder as the server does; null without one. */
        Object createPage(MxSessionCoreImpl session, String name);
    }

    private static final MxSessionManager instance = new MxSessionManager();

    private final Map<String, MxSessionCoreImpl.Session> sessions = new HashMap<>();
    private final Random random = new Random();
    private EntityFactory entityFactory;

    public static MxSessionManager getInstance() {
        return instance;
    }

    public void setEntityFactory(EntityFactory factory) {
        entityFactory = factory;
    }

    EntityFactory getEntityFactory() {
        return entityFactory;
    }

    public void joinSessionWithAccountForApp(Application app, MxBinderSdk sdk, MxSessionConfig config,
            OnSessionEventListener listener, ApiCallback<MxSessionCoreImpl> callback) {
        String userId = sdk == null ? null : sdk.getUserId();
        if (TextUtils.isEmpty(userId)) {
            fail(callback, SessionErrorImp.NOT_ALLOWED, "No signed-in user");
            return;
        }
        MxSessionCoreImpl core = join(app, config, userId, null, listener);
        if (callback != null) {
            callback.onCompleted(core);
        }
    }

    public void joinSessionAsAnonymousForApp(Application app, MxBinderSdk sdk, MxSessionConfig config,
            OnSessionEventListener listener, ApiCallback<MxSession> callback) {
        if (config == null || TextUtils.isEmpty(config.sessionId)) {
            fail(callback, SessionErrorImp.NO_SESSION, "No session id");
            return;
        }
        MxSessionCoreImpl core = join(app, config, null, config.username, listener);
        if (callback != null) {
            callback.onCompleted(core);
        }
    }

    private synchronized MxSessionCoreImpl join(Application app, MxSessionConfig config, String userId,
            String name, OnSessionEventListener listener) {
        MxSessionConfig cfg = config != null ? config : new MxSessionConfig();
        MxSessionCoreImpl.Session session = TextUtils.isEmpty(cfg.sessionId) ? null : sessions.get(cfg.sessionId);
        if (session == null) {
            String id = TextUtils.isEmpty(cfg.sessionId) ? newSessionId() : cfg.sessionId;
            session = new MxSessionCoreImpl.Session(id, cfg);
            sessions.put(id, session);
        }
        return MxSessionCoreImpl.join(session, userId, name, listener);
    }

    synchronized void remove(MxSessionCoreImpl.Session session) {
        sessions.remove(session.id);
    }

    private String newSessionId() {
        String id;
        do {
            id = String.valueOf(100000000 + random.nextInt(900000000));
        } while (sessions.containsKey(id));
        return id;
    }

    private static void fail(ApiCallback<?> callback, int code, String message) {
        if (callback != null) {
            callback.onFailed(SessionErrorImp.getError(code, message));
        }
    }
}
