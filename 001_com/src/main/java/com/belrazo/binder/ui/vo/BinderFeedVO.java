package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFeed;

import org.parceler.Parcel;

/**
 * BinderFeedVO is a view object of BinderFeed.
 */
@Parcel(Parcel.Serialization.BEAN)
public class BinderFeedVO extends EntityVO {
    /**
     * Key under which this view object is stored in and read from a bundle or intent extras.
     */
    public static final String KEY = "BinderFeedVO";

    /**
     * Copy the attribute values from BinderFeed instance container.
     *
     * @param binderFeed binderFeed to be copied from.
     */
    public void copyFrom(BinderFeed binderFeed) {
        // Only the object id and item id are copied, so these two values must be enough to find
        // the feed again.
        this.setObjectId(binderFeed.getObjectId());
        this.setItemId(binderFeed.getId());
    }

    /**
     * Get the copy of binder feed related to this view object.
     *
     * @return a copy of binderFeed
     */
    public BinderFeed toBinderFeed() {
        // The returned feed is a new instance that holds just the two ids, not the original
        // entity.
        BinderFeed binderFeed = new BinderFeed();
        binderFeed.setObjectId(getObjectId());
        binderFeed.setId(getItemId());
        return binderFeed;
    }
}
