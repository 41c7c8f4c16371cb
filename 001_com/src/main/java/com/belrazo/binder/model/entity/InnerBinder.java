/*
 * Handles the binder itself by its id alone; getLastFeed lists all the binder's feeds and takes
 * the id of the last record, so the order of BinderContent.list decides which feed counts as
 * newest.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.BinderContent;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.List;

/**
 * The binder a user's binder entry refers to.
 */
public class InnerBinder extends BinderObject {

    public InnerBinder(String binderId) {
        super(binderId);
    }

    /** The binder's newest feed, or null when it has none. */
    public BinderFeed getLastFeed() {
        List<JsonResponseData> feeds = BinderContent.list(mObjectId, "feed", null, null);
        return feeds.isEmpty() ? null : new BinderFeed(mObjectId, feeds.get(feeds.size() - 1).stringValueWithKey("id"));
    }
}
