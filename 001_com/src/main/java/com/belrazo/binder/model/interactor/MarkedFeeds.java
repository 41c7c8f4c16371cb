/*
 * Subclasses name the mark kind and take the change reports. subscribe lists the user's marks of
 * that kind, keeps those in scope whose feed can still be queried, records them in mKnown, and
 * only then starts watching the user. From then on the watcher keeps mKnown current and forwards
 * each change as a list of feeds. setScope applies to marks read after it, and cleanup stops the
 * reports.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.Requests;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The feeds the signed-in user has marked (kind "favorite" or "mention" items of the user), all of them or
 * those of one binder, and the changes of that set.
 */
abstract class MarkedFeeds {
    /** Feeds by mark id, so deleted marks still name their feed. */
    private final Map<String, BinderFeed> mKnown = new LinkedHashMap<>();
    /**
     * The binder in scope, or null for all binders.
     */
    private String mBinderId;
    /**
     * Gates the watcher: false before subscribe and after cleanup.
     */
    private boolean mSubscribed;

    private final ContentWatcher mWatcher = new ContentWatcher() {
        @Override
        public void onItemsChanged(String objectId, String kind, String change, List<String> itemIds) {
            // Changes of other kinds on the user are dropped.
            if (!mSubscribed || !kind.equals(kind())) {
                return;
            }
            List<BinderFeed> feeds = new ArrayList<>();
            for (String markId : itemIds) {
                BinderFeed feed;
                if ("deleted".equals(change)) {
                    // A deleted mark can't be queried any more, so only mKnown still names its
                    // feed; unknown ids give nothing.
                    feed = mKnown.remove(markId);
                } else {
                    feed = feedOf(Requests.dataOf(Requests.send(Requests.request("ENTITY_QUERY", objectId, markId))));
                    if (feed != null) mKnown.put(markId, feed);
                }
                if (feed != null) feeds.add(feed);
            }
            if (!feeds.isEmpty()) {
                onChanged(change, feeds);
            }
        }
    };

    abstract String kind();

    abstract void onChanged(String change, List<BinderFeed> feeds);

    /** A binder (its feeds only) or the user (all). */
    void setScope(EntityBase entity, boolean binderOnly) {
        mBinderId = null;
        if (binderOnly && entity != null) {
            // A UserBinder names its binder by binder id, other entities by their object id.
            mBinderId = entity instanceof UserBinder ? ((UserBinder) entity).getBinderId() : entity.getObjectId();
        }
    }

    private BinderFeed feedOf(JsonResponseData mark) {
        String binderId = mark.stringValueWithKey("binder_id");
        // Marks with no binder id, or marks of another binder while scoped, are dropped.
        if (binderId == null || (mBinderId != null && !mBinderId.equals(binderId))) {
            return null;
        }
        return new BinderFeed(binderId, mark.stringValueWithKey("feed_id"));
    }

    void subscribe(Interactor.Callback<List<BinderFeed>> callback) {
        String me = SdkFactory.getBinderSdk().getUserId();
        JsonRequest req = Requests.request("ENTITY_LIST", me, null);
        req.addDataItem("kind", kind());
        JsonResponse response = Requests.send(req);
        if (Requests.failed(response, callback)) {
            return;
        }
        // Cleared only after the list call succeeds, so a failed subscribe keeps the old entries.
        mKnown.clear();
        List<BinderFeed> feeds = new ArrayList<>();
        for (JsonResponseData d : response.getDatas().datasWithKey("items")) {
            BinderFeed feed = feedOf(d);
            // One more request per mark; a mark whose feed query fails is neither listed nor
            // recorded, so its later deletion reports nothing.
            if (feed != null && Requests.isSuccess(Requests.send(Requests.request("ENTITY_QUERY", feed.getObjectId(), feed.getId())))) {
                mKnown.put(d.stringValueWithKey("id"), feed);
                feeds.add(feed);
            }
        }
        mSubscribed = true;
        // watch drops any earlier registration, so subscribing twice doesn't register twice.
        mWatcher.watch(me);
        if (callback != null) {
            callback.onCompleted(feeds);
        }
    }

    void cleanup() {
        mSubscribed = false;
        mWatcher.unwatch();
    }
}
