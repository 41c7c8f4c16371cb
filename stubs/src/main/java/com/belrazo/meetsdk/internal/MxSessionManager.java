// Stand-in for the meet SDK's session manager. It keeps the sessions of this process by session id:
// starting creates one, joining by id finds a running one (or starts a scheduled meet by its key). The meets
// themselves are kept by the binder server (MxBinderSdk); no media is involved.
package com.belrazo.meetsdk.internal;

import android.app.Application;
import android.text.TextUtils;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.MxSession.OnSessionEventListener;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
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
    /** The binder server and meet binder of each running session, where its start and end are written. */
    private final Map<String, Object[]> meetBinders = new HashMap<>();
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
        MxSessionConfig cfg = config != null ? config : new MxSessionConfig();
        SessionError refused = meetOnServer(sdk, userId, cfg);
        if (refused != null) {
            if (callback != null) {
                callback.onFailed(refused);
            }
            return;
        }
        JsonRequest me = new JsonRequest("ENTITY_QUERY");
        me.setObjectId(userId);
        JsonResponseData user = send(sdk, me);
        String name = user == null ? null : (user.stringValueWithKey("first_name") + " " + user.stringValueWithKey("last_name")).trim();
        MxSessionCoreImpl core = join(app, cfg, userId, name, listener);
        // The join makes the user a member of the meet binder, as an attendee is.
        if (!TextUtils.isEmpty(core.getMeetBinderId())) {
            JsonRequest member = new JsonRequest("BINDER_ADD_MEMBER");
            member.setObjectId(core.getMeetBinderId());
            member.addDataItem("user_id", userId);
            send(sdk, member);
        }
        if (callback != null) {
            callback.onCompleted(core);
        }
    }

    /**
     * Ties the session to its meet on the binder server: a scheduled meet runs under its meet key, an
     * ad-hoc meet gets a meet binder with its new id as key, and an id that no running session has is
     * joined only by the owner of the scheduled meet it is the key of, which starts it. Gives the error
     * when the id is refused.
     */
    private synchronized SessionError meetOnServer(MxBinderSdk sdk, String userId, MxSessionConfig cfg) {
        String binderId = cfg.meetBinderId;
        if (!TextUtils.isEmpty(cfg.sessionId)) {
            if (sessions.containsKey(cfg.sessionId)) {
                return null;
            }
            JsonRequest req = new JsonRequest("USER_QUERY_USERBOARD_BY_MEET_KEY");
            req.setObjectId(userId);
            req.addDataItem("meet_key", cfg.sessionId);
            JsonResponseData meet = send(sdk, req);
            if (meet == null) {
                return SessionErrorImp.getError(SessionErrorImp.NOT_FOUND, "No meet " + cfg.sessionId);
            }
            // An ad-hoc meet that is not running has ended; a scheduled one has when its end is written,
            // though its owner may start it again.
            if (meet.longValueWithKey("scheduled_start_time") == 0
                    || (meet.longValueWithKey("meet_end_time") != 0 && !meet.booleanValueWithKey("is_owner"))) {
                return SessionErrorImp.getError(SessionErrorImp.ENDED, "The meet has ended");
            }
            if (!meet.booleanValueWithKey("is_owner")) {
                return SessionErrorImp.getError(SessionErrorImp.NOT_STARTED, "The meet has not started");
            }
            cfg.meetBinderId = meet.stringValueWithKey("binder_id");
            binderId = cfg.meetBinderId;
            cfg.topic = TextUtils.isEmpty(cfg.topic) ? meet.stringValueWithKey("name") : cfg.topic;
        } else if (!TextUtils.isEmpty(cfg.meetBinderId)) {
            JsonRequest req = new JsonRequest("ENTITY_QUERY");
            req.setObjectId(cfg.meetBinderId);
            JsonResponseData meet = send(sdk, req);
            cfg.sessionId = meet == null ? null : meet.stringValueWithKey("meet_key");
        } else {
            cfg.sessionId = newSessionId();
            JsonRequest req = new JsonRequest("USER_CREATE_BINDER");
            req.setObjectId(userId);
            req.addDataItem("name", TextUtils.isEmpty(cfg.topic) ? cfg.sessionId : cfg.topic);
            req.addDataItem("meet_key", cfg.sessionId);
            JsonResponseData meet = send(sdk, req);
            binderId = meet == null ? null : meet.stringValueWithKey("binder_id");
            cfg.meetBinderId = binderId;
        }
        if (binderId != null && cfg.sessionId != null && !sessions.containsKey(cfg.sessionId)) {
            meetBinders.put(cfg.sessionId, new Object[] {sdk, binderId});
            stamp(sdk, binderId, "meet_start_time");
        }
        return null;
    }

    /** Writes the time a meet started or ended into its meet binder. */
    private static void stamp(MxBinderSdk sdk, String binderId, String field) {
        JsonRequest req = new JsonRequest("ENTITY_UPDATE");
        req.setObjectId(binderId);
        req.addDataItem(field, System.currentTimeMillis());
        send(sdk, req);
    }

    private static JsonResponseData send(MxBinderSdk sdk, JsonRequest req) {
        final JsonResponse[] out = new JsonResponse[1];
        sdk.sendRequest(req, (response, requestId) -> out[0] = response);
        return out[0] == null || out[0].getCodeType() != JsonResponse.ResponseCodeType.SUCCESS ? null : out[0].getDatas();
    }

    public void joinSessionAsAnonymousForApp(Application app, MxBinderSdk sdk, MxSessionConfig config,
            OnSessionEventListener listener, ApiCallback<MxSession> callback) {
        if (config == null || TextUtils.isEmpty(config.sessionId)) {
            fail(callback, SessionErrorImp.NO_SESSION, "No session id");
            return;
        }
        synchronized (this) {
            if (!sessions.containsKey(config.sessionId)) {
                fail(callback, SessionErrorImp.NOT_FOUND, "No meet " + config.sessionId);
                return;
            }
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
        Object[] meet = meetBinders.remove(session.id);
        if (meet != null) {
            stamp((MxBinderSdk) meet[0], (String) meet[1], "meet_end_time");
        }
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
