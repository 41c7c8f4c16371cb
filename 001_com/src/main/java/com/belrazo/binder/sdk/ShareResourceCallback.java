package com.belrazo.binder.sdk;

/**
 * A successful call gives the receiving binderId and the boardId that holds the shared resource. A
 * failed call gives an error code and message instead. If the binder does not belong to the user,
 * shareResourceFailed is called.
 */
public interface ShareResourceCallback {
    /**
     * This callback will be executed when request share resource success.
     * @param binderId
     *          the id of the binder received the resource.
     * @param boardId
     *          the id of the board which was belong to the binder.
     *          If the binderId does NOT belong to a user's binder,the callback will get error.
     */
    void shareResource(String binderId, String boardId);

    /**
     * This callback will be executed when request share resource failed.
     */
    void shareResourceFailed(int errorCode, String errorMsg);
}
