package com.belrazo.binder.sdk;

import android.os.Bundle;

public interface OpenChatEventListener {
    /**
     * The key name will be passed to {@link #intentToOpenBinder(String, Bundle)}
     * when you click the binder avatar on Chat window.
     */
    String EXTRA_TARGET_VIEW_INDEX = "@BELRAZO_BINDER_TARGET_VIEW@";

    /**
     * Key for the binder id passed to {@link #intentToOpenBinder(String, Bundle)}.
     */
    String EXTRA_TARGET_BINDER_ID = "@BELRAZO_BINDER_TARGET_BINDER_ID@";

    /**
     * Key for the todo sequence passed to {@link #intentToOpenBinder(String, Bundle)}.
     */
    String EXTRA_TARGET_TODO_SEQUENCE = "@BELRAZO_BINDER_TARGET_TODO_SEQUENCE@";

    /**
     * Key for the feed sequence passed to {@link #intentToOpenBinder(String, Bundle)}.
     */
    String EXTRA_TARGET_FEED_SEQUENCE = "@BELRAZO_BINDER_FEED_SEQUENCE@";

    /**
     * Callback after click the binder avatar on chat window.
     * It will handler this event by default if you do not implement this method.
     *
     * @param binderId - the id of the binder.
     * @param data     - the {@link Bundle} key-value pairs, associating the binder state.
     */
    void intentToOpenBinder(String binderId, Bundle data);
}
