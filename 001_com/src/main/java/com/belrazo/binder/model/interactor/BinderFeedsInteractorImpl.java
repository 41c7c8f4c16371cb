/*
 * Carries out binder feed operations as synchronous request chains through Requests and
 * BinderContent, and tells the given Callback when each chain ends. A message takes two steps:
 * first a comment entity is created, then a feed of type 102 points at it through comment_id.
 * Mentions are marked only after that. init stores the binder whose object id every request uses
 * and, when both binder and callback are given, starts a ContentWatcher whose feed changes reach
 * OnBinderFeedCallback. Favorite marks live under the signed-in user rather than the binder, and
 * setFavoriteMark is shared with AbsFavoritesInteractor.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.BinderContent;
import com.belrazo.binder.model.Requests;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BinderFeedsInteractorImpl implements BinderFeedsInteractor {
    private BinderObject mBinder;
    private OnBinderFeedCallback mCallback;

    /**
     * Feed items from the watched binder become BinderFeed objects keyed by the object id that
     * reported them. Other kinds, unknown change names and a missing callback are all ignored.
     */
    private final ContentWatcher mWatcher = new ContentWatcher() {
        @Override
        public void onItemsChanged(String objectId, String kind, String change, List<String> itemIds) {
            if (mCallback == null || !"feed".equals(kind)) {
                return;
            }
            List<BinderFeed> feeds = new ArrayList<>();
            for (String id : itemIds) {
                feeds.add(new BinderFeed(objectId, id));
            }
            if ("created".equals(change)) {
                mCallback.onBinderFeedsCreated(feeds);
            } else if ("updated".equals(change)) {
                mCallback.onBinderFeedsUpdated(feeds);
            } else if ("deleted".equals(change)) {
                mCallback.onBinderFeedsDeleted(feeds);
            }
        }
    };

    @Override
    public void init(BinderObject binder, OnBinderFeedCallback callback) {
        mBinder = binder;
        mCallback = callback;
        // Watching needs both values: without a callback there is nothing to notify, and without a
        // binder there is no object id to watch.
        if (callback != null && binder != null) {
            mWatcher.watch(binder.getObjectId());
        }
    }

    @Override
    public void retrieveAllFeeds(Callback<Collection<BinderFeed>> callback) {
        JsonRequest req = Requests.request("ENTITY_LIST", binderId(), null);
        req.addDataItem("kind", "feed");
        JsonResponse response = Requests.send(req);
        // A failed listing ends here, and onCompleted is never called after it.
        if (Requests.failed(response, callback)) {
            return;
        }
        List<BinderFeed> feeds = new ArrayList<>();
        for (JsonResponseData d : response.getDatas().datasWithKey("items")) {
            feeds.add(new BinderFeed(binderId(), d.stringValueWithKey("id")));
        }
        if (callback != null) {
            callback.onCompleted(feeds);
        }
    }

    @Override
    public void sendTextMessage(String text, String richText, Callback<Void> callback) {
        // Whitespace-only text counts as empty and is refused with 400 before any request goes
        // out.
        if (text == null || text.trim().isEmpty()) {
            if (callback != null) {
                callback.onError(400, "empty message");
            }
            return;
        }
        Map<String, Object> comment = new LinkedHashMap<>();
        comment.put("text", text);
        if (richText != null) {
            comment.put("rich_text", richText);
        }
        // The comment must exist first, because the feed refers to it by the id returned here.
        JsonResponse created = BinderContent.create(binderId(), "comment", comment);
        if (Requests.failed(created, callback)) {
            return;
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("comment_id", created.getDatas().stringValueWithKey("id"));
        JsonResponse feed = BinderContent.feed(binderId(), 102, fields);
        if (Requests.failed(feed, callback)) {
            return;
        }
        // Marking mentions needs the new feed's id, so it happens only after the feed succeeds.
        // The mention responses are not examined and do not affect the callback.
        markMentions(text, feed.getDatas().stringValueWithKey("id"));
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    /** Each other member named in the text as "@" and their name gets a mention of the feed. */
    private void markMentions(String text, String feedId) {
        // Matching is a plain substring test, so a member named Ann also matches "@Anna" in the
        // text. The sender is skipped through isMyself, and empty names are skipped because "@"
        // alone would match any mention.
        for (BinderMember m : mBinder.getMembers()) {
            String name = m.getName();
            if (!m.isMyself() && !name.isEmpty() && text.contains("@" + name)) {
                JsonRequest req = Requests.request("USER_CREATE_MARK", m.getUserId(), null);
                req.addDataItem("kind", "mention");
                req.addDataItem("binder_id", binderId());
                req.addDataItem("feed_id", feedId);
                Requests.send(req);
            }
        }
    }

    @Override
    public void forwardTextMessage(String text, String richText, Callback<Void> callback) {
        // Forwarding posts the text as a new message in this binder, with the same empty-text
        // check.
        sendTextMessage(text, richText, callback);
    }

    @Override
    public BinderFeed createVoiceMessageFeed(String path) {
        Map<String, Object> comment = new LinkedHashMap<>();
        comment.put("media_path", path == null ? "" : path);
        JsonResponse created = BinderContent.create(binderId(), "comment", comment);
        // Either failure returns null instead of reporting an error, so the caller must check for
        // null before passing the feed to sendVoiceMessage.
        if (!Requests.isSuccess(created)) {
            return null;
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("comment_id", created.getDatas().stringValueWithKey("id"));
        JsonResponse feed = BinderContent.feed(binderId(), 102, fields);
        return Requests.isSuccess(feed) ? new BinderFeed(binderId(), feed.getDatas().stringValueWithKey("id")) : null;
    }

    @Override
    public void sendVoiceMessage(BinderFeed audioFeed, String path, long duration, String description,
                                 Callback<Void> callback) {
        // The comment id comes from the feed's BinderComment. A null feed or a null comment leaves
        // it as "", and the send is then refused with 404.
        String commentId = audioFeed == null ? "" : audioFeed.getBinderComment() == null ? ""
                : audioFeed.getBinderComment().getId();
        if (commentId.isEmpty()) {
            if (callback != null) {
                callback.onError(404, "no voice message feed");
            }
            return;
        }
        // The clip's path, duration and description are written onto the existing comment that
        // createVoiceMessageFeed made, not onto a new one.
        JsonRequest req = Requests.request("ENTITY_UPDATE", binderId(), commentId);
        req.addDataItem("media_path", path);
        req.addDataItem("media_duration", duration);
        req.addDataItem("text", description == null ? "" : description);
        if (Requests.failed(Requests.send(req), callback)) {
            return;
        }
        // The feed itself is then updated with no fields, and that response is not examined.
        Requests.send(Requests.request("ENTITY_UPDATE", binderId(), audioFeed.getId()));
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void deleteFeed(BinderFeed feed, boolean withResource, Callback<Void> callback) {
        // The feed is queried first to learn which comment and file it refers to, and those are
        // deleted before the feed itself.
        JsonResponse query = Requests.send(Requests.request("ENTITY_QUERY", feed.getObjectId(), feed.getId()));
        if (Requests.failed(query, callback)) {
            return;
        }
        JsonResponseData d = query.getDatas();
        String commentId = d.stringValueWithKey("comment_id");
        // The comment always goes with the feed, but the file goes only when withResource is set,
        // so a file can outlive its deleted feed.
        if (commentId != null && !commentId.isEmpty()) {
            BinderContent.delete(feed.getObjectId(), commentId);
        }
        String fileId = d.stringValueWithKey("file_id");
        if (withResource && fileId != null && !fileId.isEmpty()) {
            BinderContent.delete(feed.getObjectId(), fileId);
        }
        JsonResponse response = Requests.send(Requests.request("ENTITY_DELETE", feed.getObjectId(), feed.getId()));
        if (!Requests.failed(response, callback) && callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void setFavorite(BinderFeed feed, boolean favorite, Callback<Void> callback) {
        if (setFavoriteMark(feed, favorite, callback) && callback != null) {
            callback.onCompleted(null);
        }
    }

    /** Adds or removes the signed-in user's favorite mark of the feed; on error tells the callback. */
    static boolean setFavoriteMark(BinderFeed feed, boolean favorite, Interactor.Callback<?> callback) {
        // Marks are listed under the signed-in user's id, not the binder's, and matched to the
        // feed by feed_id. If several match, the last one wins.
        String me = SdkFactory.getBinderSdk().getUserId();
        JsonRequest list = Requests.request("ENTITY_LIST", me, null);
        list.addDataItem("kind", "favorite");
        JsonResponse marks = Requests.send(list);
        if (Requests.failed(marks, callback)) {
            return false;
        }
        String markId = null;
        for (JsonResponseData d : marks.getDatas().datasWithKey("items")) {
            if (feed.getId().equals(d.stringValueWithKey("feed_id"))) {
                markId = d.stringValueWithKey("id");
            }
        }
        JsonResponse response;
        // There are four cases. Adding with no mark creates one, and removing with a mark deletes
        // it. Adding when a mark exists, or removing when none exists, sends nothing and returns
        // true.
        if (favorite && markId == null) {
            // The feed is queried before marking, so a missing feed fails here and no mark is
            // created for it.
            JsonResponse exists = Requests.send(Requests.request("ENTITY_QUERY", feed.getObjectId(), feed.getId()));
            if (Requests.failed(exists, callback)) {
                return false;
            }
            JsonRequest req = Requests.request("USER_CREATE_MARK", me, null);
            req.addDataItem("kind", "favorite");
            req.addDataItem("binder_id", feed.getObjectId());
            req.addDataItem("feed_id", feed.getId());
            response = Requests.send(req);
        } else if (!favorite && markId != null) {
            response = Requests.send(Requests.request("ENTITY_DELETE", me, markId));
        } else {
            return true;
        }
        return !Requests.failed(response, callback);
    }

    @Override
    public void createTodo(String title, String description, Callback<BinderTodo> callback) {
        BinderTodoListInteractorImpl.createTodo(binderId(), title, description, callback);
    }

    @Override
    public void copyFeedResource(BinderFeed feed, UserBinder toBinder, BinderFolder toFolder, Callback<Void> callback) {
        // Only one id is copied: the feed's file if it has one, otherwise its resource. With
        // neither, an empty id list is sent.
        List<String> ids = new ArrayList<>();
        if (feed.getFile() != null) {
            ids.add(feed.getFile().getId());
        } else if (feed.getResource() != null) {
            ids.add(feed.getResource().getId());
        }
        // false means a copy, which leaves the feed's content in this binder.
        BinderFileFolderInteractorImpl.copy(binderId(), ids, toBinder, toFolder, false, callback);
    }

    @Override
    public void cancelUploadingFeed(BinderFeed feed, Callback<Void> callback) {
        // Content is stored when its feed is made, so there is no upload left to cancel.
        if (callback != null) {
            callback.onError(409, "upload already finished");
        }
    }

    @Override
    public void cleanup() {
        // The watch stops before the callback is dropped; the watcher also ignores changes once
        // mCallback is null.
        mWatcher.unwatch();
        mCallback = null;
    }

    private String binderId() {
        // Null before init, and requests built from it then carry a null object id.
        return mBinder == null ? null : mBinder.getObjectId();
    }
}
