package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;

/**
 * Supplies feed text and permission checks to the chat list adapter.
 */
public interface BinderChatProvider {

    /**
     * Get text-type descriptive object name for binder, binder page...
     */
    String getFeedContentText(BinderFeed feed);

    /**
     * Whether the given feed can be annotated
     */
    boolean canAnnotate(BinderFeed feed);

    /**
     * Get binder description
     */
    String getBinderDescription(BinderFeed feed);

    /**
     * Whether current login user is owner
     */
    boolean isOwner();

    /**
     * Whether current login user has write permission
     */
    boolean canWrite();
}
