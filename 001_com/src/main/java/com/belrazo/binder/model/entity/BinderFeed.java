/*
 * Each getter reads one field by key through fields() and turns ids into entities of the same
 * binder: members, comments, files, pages, resources and to-dos. Overriding fields() lets the
 * optional cache serve every getter from one read. Some getters send more requests: member lookups
 * list the binder's members, getPages may list a file's pages, and the favorite checks list the
 * signed-in user's favorites on every call.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.BinderContent;
import com.belrazo.binder.model.Requests;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity feed of a binder (object id = binder id). "type" tells what happened (102 chat message, 200 file
 * added, 260 page comment, 600-610 to-do activity, ...) and its fields name the items involved: comment_id,
 * file_id, page_ids, todo_id, resource_id, effected_user_ids.
 */
public class BinderFeed extends EntityBase {
    /**
     * The to-do range below is inclusive at both ends.
     */
    static final int TYPE_PAGE_COMMENT = 260;
    static final int TYPE_TODO_FIRST = 600;
    static final int TYPE_TODO_LAST = 610;

    /**
     * mCache holds the first read for as long as caching stays on.
     */
    private boolean mCacheEnabled;
    private JsonResponseData mCache;

    public BinderFeed() {
    }

    public BinderFeed(String objectId, String itemId) {
        super(objectId, itemId);
    }

    /** With the cache on, the feed keeps the fields it read first instead of asking the server each time. */
    public void setCacheEnabled(boolean enabled) {
        mCacheEnabled = enabled;
        if (!enabled) {
            // Dropping the copy on disable means that re-enabling starts from a fresh read.
            mCache = null;
        }
    }

    @Override
    protected JsonResponseData fields() {
        if (!mCacheEnabled) {
            return super.fields();
        }
        // The cache is filled on the first read only. Later changes on the server are not seen
        // until the cache is turned off.
        if (mCache == null) {
            mCache = super.fields();
        }
        return mCache;
    }

    public int getType() {
        return getInt("type");
    }

    public String getBinderId() {
        return mObjectId;
    }

    public BinderObject getBinderObject() {
        return new BinderObject(mObjectId);
    }

    /** The binder's name this feed tells of (the new name of a rename). */
    public String getBinderName() {
        String name = getString("binder_name");
        // With no binder_name, this falls back to the binder's current name, which costs one more
        // read.
        return name.isEmpty() ? getBinderObject().getName() : name;
    }

    public long getTimestamp() {
        return getLong("created_time");
    }

    public long getCreatedTime() {
        return getLong("created_time");
    }

    public BinderMember getActor() {
        return member(getString("actor_id"));
    }

    public boolean isSentFromMyself() {
        String me = myUserId();
        // False when myUserId gives null.
        return me != null && me.equals(getString("actor_id"));
    }

    public List<BinderMember> getEffectedUsers() {
        List<BinderMember> users = new ArrayList<>();
        // Empty or null ids are dropped. Users with no member entry still yield a BinderMember
        // keyed by their user id.
        for (String userId : fields().stringsWithKey("effected_user_ids")) {
            BinderMember m = member(userId);
            if (m != null) {
                users.add(m);
            }
        }
        return users;
    }

    public BinderMember getEffectedUser() {
        List<BinderMember> users = getEffectedUsers();
        return users.isEmpty() ? null : users.get(0);
    }

    private BinderMember member(String userId) {
        String memberId = BinderContent.memberIdOfUser(mObjectId, userId);
        // A member id wins. Otherwise a non-empty user id gives an entry whose object id is the
        // user id and whose item id is empty.
        return !memberId.isEmpty() ? new BinderMember(mObjectId, memberId)
                : userId == null || userId.isEmpty() ? null : new BinderMember(userId, ""); // one who left: the user
    }

    /**
     * The three comment getters below all read this same comment_id.
     */
    private BinderComment comment() {
        String commentId = getString("comment_id");
        return commentId.isEmpty() ? null : new BinderComment(mObjectId, commentId);
    }

    public BinderComment getBinderComment() {
        return comment();
    }

    public BinderComment getPageComment() {
        return comment();
    }

    public BinderComment getTodoComment() {
        return comment();
    }

    public boolean isPageComment() {
        return getType() == TYPE_PAGE_COMMENT;
    }

    public boolean isTodoFeed() {
        // For example, 605 is a to-do feed and 611 is not.
        int type = getType();
        return type >= TYPE_TODO_FIRST && type <= TYPE_TODO_LAST;
    }

    public BinderTodo getTodo() {
        String todoId = getString("todo_id");
        return todoId.isEmpty() ? null : new BinderTodo(mObjectId, todoId);
    }

    public BinderFile getFile() {
        String fileId = getString("file_id");
        return fileId.isEmpty() ? null : new BinderFile(mObjectId, fileId);
    }

    public int getFileCount() {
        // A feed names at most one file id, so the count is 0 or 1.
        return getString("file_id").isEmpty() ? 0 : 1;
    }

    /** The file's name when the feed was made. */
    public String getFileName() {
        return getString("file_name");
    }

    public String getFolderName() {
        return getString("folder_name");
    }

    /** The pages the feed names, else the pages of its file. */
    public List<BinderPage> getPages() {
        List<BinderPage> pages = new ArrayList<>();
        // Page ids listed on the feed win. Only when there are none are the file's pages listed,
        // as for a file feed with no page_ids.
        for (String pageId : fields().stringsWithKey("page_ids")) {
            pages.add(new BinderPage(mObjectId, pageId));
        }
        if (pages.isEmpty() && getFile() != null) {
            pages.addAll(getFile().getPages());
        }
        return pages;
    }

    public int getPageCount() {
        return getPages().size();
    }

    public BinderPage getFirstPage() {
        List<BinderPage> pages = getPages();
        return pages.isEmpty() ? null : pages.get(0);
    }

    /**
     * Counts the comments on the first page only.
     */
    public int getPageCommentCount() {
        BinderPage page = getFirstPage();
        return page == null ? 0 : page.getCommentCount();
    }

    public BinderResource getResource() {
        String resourceId = getString("resource_id");
        return resourceId.isEmpty() ? null : new BinderResource(mObjectId, resourceId);
    }

    public BinderResource getOriginalResource() {
        BinderResource resource = getResource();
        // With no resource_id, falls back to the file's original resource.
        if (resource == null && getFile() != null) {
            resource = getFile().getOriginalResource();
        }
        return resource;
    }

    public String getResourceName() {
        BinderResource resource = getOriginalResource();
        return resource == null ? "" : resource.getName();
    }

    public List<BinderResource> getEmailAttachments() {
        List<BinderResource> resources = new ArrayList<>();
        for (String id : fields().stringsWithKey("attachment_ids")) {
            resources.add(new BinderResource(mObjectId, id));
        }
        return resources;
    }

    public String getEmailSubject() {
        return getString("email_subject");
    }

    public String getSenderName() {
        return getString("sender_name");
    }

    public String getSenderEmail() {
        return getString("sender_email");
    }

    /** Percent stored on the server: a feed exists once its content is stored. */
    public long getTotalProgress() {
        // Gives only 0 or 100, with nothing in between.
        return isServerFeed() ? 100 : 0;
    }

    public boolean isServerFeed() {
        return fields().stringValueWithKey("id") != null;
    }

    public boolean isPinned() {
        return getBoolean("is_pinned");
    }

    public int getPinnedFeedContentType() {
        return getInt("pinned_content_type");
    }

    private JsonResponseData favoriteMark() {
        String me = myUserId();
        if (me == null) {
            return null;
        }
        // Lists the signed-in user's favorites (object id = user id) and scans for one whose
        // feed_id equals this feed's id. Each call sends a new request.
        JsonRequest req = Requests.request("ENTITY_LIST", me, null);
        req.addDataItem("kind", "favorite");
        for (JsonResponseData d : Requests.dataOf(Requests.send(req)).datasWithKey("items")) {
            if (mId != null && mId.equals(d.stringValueWithKey("feed_id"))) {
                return d;
            }
        }
        return null;
    }

    public boolean isFavorite() {
        return favoriteMark() != null;
    }

    public long getFavoriteTimestamp() {
        JsonResponseData mark = favoriteMark();
        // Gives 0 when the feed is not a favorite or no user is signed in.
        return mark == null ? 0 : mark.longValueWithKey("created_time");
    }

    public boolean isMeetFeed() {
        // Any non-empty meet_id makes this a meet feed.
        return !getString("meet_id").isEmpty();
    }

    public String getMeetTopic() {
        return getString("meet_topic");
    }

    public int getLastMeetStatus() {
        return getInt("meet_status");
    }

    public boolean isMeetDeleted() {
        return getBoolean("is_meet_deleted");
    }

    public long getMeetScheduledStartTime() {
        return getLong("meet_scheduled_start_time");
    }

    public long getMeetScheduledEndTime() {
        return getLong("meet_scheduled_end_time");
    }

    public long getMeetStartedTime() {
        return getLong("meet_started_time");
    }

    public long getMeetEndedTime() {
        return getLong("meet_ended_time");
    }
}
