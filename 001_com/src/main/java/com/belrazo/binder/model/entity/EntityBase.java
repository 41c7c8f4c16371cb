/*
 * Gives every entity a pair of ids and reads its fields live. Each getter sends a fresh
 * ENTITY_QUERY request for the object id and item id, so nothing is cached and two getters may see
 * different server states. Identity for equals and hashCode is the runtime class plus both ids.
 * Downloads report through OnDownloadListener.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.Requests;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;

/**
 * A handle on an object held by the server: the object (container) id and the item id inside it.
 * Getters answer from the server's current data.
 */
public class EntityBase {

    /**
     * Receives progress as bytes and total, then either onComplete with a local path or onError
     * with a code and message, all tagged with the same request id.
     */
    public interface OnDownloadListener {
        void onProgressUpdate(String requestId, long bytes, long total);

        void onComplete(String requestId, String path);

        void onError(String requestId, int errorCode, String message);
    }

    protected String mObjectId;
    protected String mId;

    public EntityBase() {
    }

    public EntityBase(String objectId, String itemId) {
        this.mObjectId = objectId;
        this.mId = itemId;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getObjectId() {
        return mObjectId;
    }

    public void setObjectId(String objectId) {
        this.mObjectId = objectId;
    }

    /** The entity's fields as the server holds them now (empty when it holds none). */
    protected JsonResponseData fields() {
        JsonRequest req = Requests.request("ENTITY_QUERY", mObjectId, mId);
        return Requests.dataOf(Requests.send(req));
    }

    protected String getString(String key) {
        String v = fields().stringValueWithKey(key);
        // Missing keys become "", so callers test isEmpty instead of null.
        return v == null ? "" : v;
    }

    protected long getLong(String key) {
        return fields().longValueWithKey(key);
    }

    protected int getInt(String key) {
        return fields().intValueWithKey(key);
    }

    protected boolean getBoolean(String key) {
        return fields().booleanValueWithKey(key);
    }

    protected static String myUserId() {
        return SdkFactory.getBinderSdk().getUserId();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes rather than using instanceof keeps a BinderFile and a BinderPage with
        // the same ids unequal, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        EntityBase other = (EntityBase) o;
        return eq(mObjectId, other.mObjectId) && eq(mId, other.mId);
    }

    @Override
    public int hashCode() {
        // A null id counts as hash 0, in line with eq, which treats two nulls as equal.
        return (mObjectId == null ? 0 : mObjectId.hashCode()) * 31 + (mId == null ? 0 : mId.hashCode());
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{objectId=" + mObjectId + ", id=" + mId + "}";
    }
}
