/*
 * Reads a user's binder entry from the server, where each getter is a separate query, and bridges
 * to the binder itself. It uses InnerBinder for access checks, BinderContent lists of the binder
 * for recordings and to-dos, and an ENTITY_UPDATE request to mark the entry read. Meet state is
 * derived from the start and end times of the last session. The meet url joins the server's domain
 * with the entry's meet key.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.BinderContent;
import com.belrazo.binder.model.Requests;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

/**
 * A user's entry for a binder (object id = user id, item id = the entry's id). Its fields carry the
 * binder's fields, the binder's id ("binder_id") and the user's own settings for it.
 */
public class UserBinder extends EntityBase {

    public UserBinder() {
    }

    public UserBinder(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public String getBinderId() {
        return getString("binder_id");
    }

    public String getName() {
        return getString("name");
    }

    public String getDescription() {
        return getString("description");
    }

    public InnerBinder getInnerBinder() {
        String binderId = getBinderId();
        // An empty "binder_id" gives null, and getAccessType and canWrite then answer 0 and false.
        return binderId.isEmpty() ? null : new InnerBinder(binderId);
    }

    public UserCategory getCategory() {
        String categoryId = getString("category_id");
        if (categoryId.isEmpty()) {
            return null;
        }
        // UserCategory has no id constructor, so the handle is filled in with setters: the user id
        // as object id and the category id as item id.
        UserCategory c = new UserCategory();
        c.setObjectId(mObjectId);
        c.setId(categoryId);
        return c;
    }

    public int getMemberCount() {
        return getInt("member_count");
    }

    public int getAccessType() {
        InnerBinder b = getInnerBinder();
        return b == null ? 0 : b.getAccessType();
    }

    public boolean canWrite() {
        InnerBinder b = getInnerBinder();
        return b != null && b.canWrite();
    }

    public boolean isOwner() {
        return getBoolean("is_owner");
    }

    public boolean isConversation() {
        return getBoolean("is_conversation");
    }

    public boolean isFavorite() {
        return getBoolean("is_favorite");
    }

    public boolean isNotificationOff() {
        return getBoolean("is_notification_off");
    }

    public int getUnreadFeedCount() {
        return getInt("unread_feed_count");
    }

    public String getThumbnailPath() {
        return getString("thumbnail_path");
    }

    public String getSessionKey() {
        return getString("meet_key");
    }

    public boolean isMeet() {
        return !getSessionKey().isEmpty();
    }

    /** Invited and not yet answered: 10; a member: 0. */
    public int getStatus() {
        return getInt("status");
    }

    public boolean isRestricted() {
        return getBoolean("is_restricted");
    }

    public boolean isBusinessLibrary() {
        return getBoolean("is_business_library");
    }

    public long getScheduledStartTime() {
        return getLong("scheduled_start_time");
    }

    public long getScheduledEndTime() {
        return getLong("scheduled_end_time");
    }

    /** When the meet's last session started, 0 if none has. */
    public long getMeetStartTime() {
        return getLong("meet_start_time");
    }

    /** When the meet's last session ended, 0 if none has. */
    public long getMeetEndTime() {
        return getLong("meet_end_time");
    }

    public boolean isMeetStarted() {
        // A session is running when its start is later than the last end: start 1000 with end 500
        // (from an earlier session) counts as started, while end 1500 makes it ended. A start of 0
        // means it never started.
        long start = getMeetStartTime();
        return start > 0 && getMeetEndTime() < start;
    }

    public boolean isMeetEnded() {
        long end = getMeetEndTime();
        // The mirror of isMeetStarted: equal times count as ended, and with both times 0 neither
        // is true.
        return end > 0 && end >= getMeetStartTime();
    }

    public String getAgenda() {
        return getString("agenda");
    }

    /** The repeat rule of a recurring meet, null for a meet held once (as the repeat rules give it). */
    public String getRRule() {
        String rrule = getString("rrule");
        return rrule.isEmpty() ? null : rrule;
    }

    public boolean isRecurringMeet() {
        return getRRule() != null;
    }

    /** The series a recurring meet's sessions come from: the meet binder holds the series' own schedule. */
    public UserBinder getOriginalRecurringMeet() {
        // Any recurring entry is its own series, so this gives this entry or null.
        return isRecurringMeet() ? this : null;
    }

    /** The address at which others join the meet, "" when this is no meet. */
    public String getMeetUrl() {
        String key = getSessionKey();
        if (key.isEmpty()) {
            return "";
        }
        // Each call asks the server for the domain. A null domain leaves "/" plus the key; with
        // domain "D" and key "abc" the result is "D/abc".
        String domain = Requests.dataOf(Requests.send(Requests.request("SERVER_DOMAIN_URL", null, null)))
                .stringValueWithKey("url");
        return String.format("%s/%s", domain == null ? "" : domain, key);
    }

    /** The meet's recording (a resource of the meet binder with "is_recording"), or null. */
    public BinderResource getMeetRecordResource() {
        String binderId = getBinderId();
        if (binderId.isEmpty()) {
            return null;
        }
        // The loop returns on the first match, so with several recordings only the first in list
        // order is returned.
        for (JsonResponseData d : BinderContent.list(binderId, "resource", "is_recording", "true")) {
            return new BinderResource(binderId, d.stringValueWithKey("id"));
        }
        return null;
    }

    /** The binder's to-dos not yet completed. */
    public int getOpenedTodoCount() {
        String binderId = getBinderId();
        int count = 0;
        if (!binderId.isEmpty()) {
            // Fetches every to-do of the binder and counts those whose "is_completed" reads false.
            for (JsonResponseData d : BinderContent.list(binderId, "todo", null, null)) {
                if (!d.booleanValueWithKey("is_completed")) {
                    count++;
                }
            }
        }
        return count;
    }

    public long getCreatedTime() {
        return getLong("created_time");
    }

    public long getUpdatedTime() {
        return getLong("updated_time");
    }

    public long getLastFeedTimestamp() {
        return getLong("updated_time");
    }

    /** Clears the unread count. */
    public void markAsRead(Interactor.Callback<Void> callback) {
        // Sets "unread_feed_count" to 0 on the entry in one ENTITY_UPDATE request.
        JsonRequest req = Requests.request("ENTITY_UPDATE", mObjectId, mId);
        req.addDataItem("unread_feed_count", 0);
        JsonResponse response = Requests.send(req);
        // onCompleted(null) runs only when Requests.failed gives false and a callback is present;
        // what happens on failure is left to Requests.failed.
        if (!Requests.failed(response, callback) && callback != null) {
            callback.onCompleted(null);
        }
    }
}
