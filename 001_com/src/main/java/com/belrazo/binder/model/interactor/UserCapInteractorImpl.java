/*
 * Lazily created singleton that fetches capability maps from the server and caches them:
 * fetchUserCap fills the user's map, and fetchSessionOwnerCap resolves a meet to its binder's
 * owner and fills the owner's map. Both parse the response through readCaps, and getValue reads
 * whichever map the type selects, falling back to a default. The fetch methods block on
 * Requests.send and call onCompleted on the calling thread. Map access is synchronized on the
 * instance, so getValue never sees a map that readCaps has cleared but not yet refilled.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.Requests;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.InnerBinder;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.HashMap;
import java.util.Map;

public class UserCapInteractorImpl implements UserCapInteractor {
    private static UserCapInteractorImpl sInstance;

    private final Map<String, Long> userCaps = new HashMap<>();
    private final Map<String, Long> sessionOwnerCaps = new HashMap<>();

    public static synchronized UserCapInteractorImpl getInstance() {
        if (sInstance == null) {
            sInstance = new UserCapInteractorImpl();
        }
        return sInstance;
    }

    @Override
    public void fetchUserCap(Callback<Void> callback) {
        JsonRequest req = Requests.request("ENTITY_QUERY", SdkFactory.getBinderSdk().getUserId(), null);
        JsonResponse response = Requests.send(req);
        if (Requests.failed(response, callback)) {
            return;
        }
        // Replaces the whole user map, so keys missing from the new response no longer answer.
        readCaps(response.getDatas(), userCaps);
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void fetchSessionOwnerCap(String meetId, Callback<Void> callback) {
        JsonRequest req = Requests.request("USER_QUERY_USERBOARD_BY_MEET_KEY", SdkFactory.getBinderSdk().getUserId(), null);
        req.addDataItem("meet_key", meetId);
        JsonResponse response = Requests.send(req);
        if (Requests.failed(response, callback)) {
            return;
        }
        // The meet's binder, which the user need not be a member of yet.
        String binderId = response.getDatas().stringValueWithKey("binder_id");
        BinderMember owner = binderId == null || binderId.isEmpty() ? null : new InnerBinder(binderId).getOwner();
        // Emptied before the owner is queried, so a meet without a binder id or owner, or a failed
        // owner query, leaves getValue returning defaults instead of the previous meet's limits.
        synchronized (this) {
            sessionOwnerCaps.clear();
        }
        if (owner != null) {
            JsonResponse ownerFields = Requests.send(Requests.request("ENTITY_QUERY", owner.getObjectId(), owner.getId()));
            if (Requests.failed(ownerFields, callback)) {
                return;
            }
            readCaps(ownerFields.getDatas(), sessionOwnerCaps);
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public synchronized long getValue(int type, String key, long defValue) {
        // Any type other than TYPE_SESSION_OWNER reads the user's map, not only TYPE_USER.
        Map<String, Long> caps = type == TYPE_SESSION_OWNER ? sessionOwnerCaps : userCaps;
        Long v = caps.get(key);
        return v == null ? defValue : v;
    }

    /** Copies the numeric entries of the "caps" field into the map. */
    private synchronized void readCaps(JsonResponseData data, Map<String, Long> into) {
        into.clear();
        Object caps = data == null ? null : data.valueWithKey("caps");
        // Only numeric or boolean values are kept: {max:50, rec:true, tag:"x"} gives max=50 and
        // rec=1, and tag is skipped. A fractional number is cut by longValue, so 2.7 becomes 2.
        if (caps instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) caps).entrySet()) {
                if (e.getValue() instanceof Number) {
                    into.put(String.valueOf(e.getKey()), ((Number) e.getValue()).longValue());
                } else if (e.getValue() instanceof Boolean) {
                    into.put(String.valueOf(e.getKey()), (Boolean) e.getValue() ? 1L : 0L);
                }
            }
        }
    }
}
