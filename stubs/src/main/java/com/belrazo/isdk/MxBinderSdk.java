// Stand-in for the maker's binder SDK client (com.belrazo.isdk.MxBinderSdk) and the server behind it.
// It is a small in-memory server: users, binders and everything in them live in this object, and each request
// is answered from that state on the calling thread (the listener runs before sendRequest returns). Server
// addresses in BinderSdkConfig are never contacted.
//
// Request protocol. State is a tree of nodes; a container (user, binder, team) is named by the request's objectId,
// an item inside it (user_binder, category, user_team, contact | member, feed, page, file, folder, todo | team
// member) by its itemId. Every node has "id", "object_id" (its container, empty for a container) and "kind".
//   USER_REGISTER      data email, password, first_name, last_name[, timezone] -> {id}  400 empty or malformed email,
//                      409 taken
//   USER_LOGIN         data email, password -> {id}                           404 unknown email, 401 wrong password
//   USER_LOGOUT        -> {}
//   ENTITY_QUERY       objectId[, itemId] -> the node's fields; a user_binder also carries its binder's fields
//                      (name, description, ...), "member_count" and "is_owner"; a member carries its user's fields
//   ENTITY_LIST        objectId, data kind -> {items: [fields, ...]} in creation order
//   ENTITY_UPDATE      objectId[, itemId], data field values -> the node's fields (a user_binder writes its binder,
//                      but its own fields category_id, is_favorite, ... itself; a new category_id changes both categories)
//   ENTITY_DELETE      objectId, itemId -> {} (deleting an owner's user_binder deletes the binder for everyone)
//   USER_CREATE_BINDER objectId user, data name -> the new user_binder (binder_id names the binder)
//   BINDER_ADD_MEMBER  objectId binder, data user_id | email[, access_type] -> the member
//   BINDER_CREATE_ITEM objectId binder, data kind (feed|page|file|folder|todo) and fields -> the item
//   USER_CREATE_ITEM   objectId user, data kind (category|contact) and fields -> the item
//   USER_CREATE_TEAM   objectId user, data name -> the user_team (team_id names the team container; a user's team is type 10)
//   USER_QUERY_USERBOARD_BY_MEET_KEY objectId user, data meet_key -> the user's user_binder of the meet, whoever
//                      made it; a user not in it gets the meet's fields and stays out of it   404 no meet has the key
//   USER_LOGIN_WITH_TOKEN data provider, token -> 401: no third-party sign-in service is behind this server
//   USER_UPDATE_EMAIL  objectId user, data email -> the user (email_verified false)            409 taken
//   USER_RESEND_EMAIL_CONFIRMATION, USER_SEND_FEEDBACK (subject, message), USER_SEND_BUSINESS_PRO_INFO
//                      objectId user -> {}; the mail the server would send is kept in its outbox; with the
//                      setting binder.mailbox.follows.links the user follows the confirmation link at once
//   USER_QUERY_PLAN_PACKAGE objectId user -> {plan: [the plans the server holds], plan_limit_start_date}
//   USER_CREATE_ORG    objectId user, data name, plan -> {id: org id}; the user becomes its owner
//                      (user fields org_id, org_name, org_type = plan, is_org_owner)
//                      A user's "caps" field holds the plan_cap of its plan (org_type): a new user's is individual's.
//   ORG_INVITE_MEMBERS objectId org, data emails, user_ids (lists) -> {}  only the org's owner (401)
//   USER_ACCEPT_ORG_INVITATION / USER_DECLINE_ORG_INVITATION objectId user, data org_id -> {}  404 if not invited
//   ORG_CHECK_EXTERNAL_MEMBERS objectId user, data emails, user_ids -> {emails, user_ids}: those outside the
//                      user's org (all of them when the user has none)
// binder content (data2): items of a binder (feed, page, file, folder, todo, comment, element, reference, resource,
// tag) carry the ids of the items they belong to (file_id, folder_id, page_id, todo_id, feed_id, ...).
//   BINDER_CREATE_CONTENT objectId binder, data kind and fields -> the item; only a member may add (401). A file
//                      given "upload_length" (bytes) is received over time: its "uploaded" grows by a tenth every
//                      200 ms (watchers hear "updated"); deleting the file meanwhile cancels the upload
//   USER_CREATE_MARK   objectId user, data kind (favorite|mention), binder_id, feed_id -> the item; a favorite
//                      shows on its feed, so the feed's binder hears the feed "updated" as a favorite comes or goes
//   BINDER_COPY_ITEMS  objectId binder, data item_ids (files, pages, todos, ...), to_binder_id[, to_folder_id]
//                      [, move, with_annotations, with_comments, name] -> {item_ids: the copies}; a page is copied
//                      into a new file (named name, else as its file), with its annotation elements and comments
//                      when those flags are true; the caller must be a member of both binders (401); move deletes
//                      the originals
//   BINDER_PUBLIC_VIEW_URL objectId binder, data item_ids -> {view_url, picture_url, download_url} under the
//                      configured domain (download_url ends in "&t=" and the share's access token); the share is
//                      kept as a "share" item of the binder
//   BINDER_EMAIL_PUBLIC_VIEW_URL objectId binder, data item_ids, emails -> {}; the mail goes to the outbox
//   BINDER_TYPING      objectId binder -> {}; watchers of the binder hear kind "member", change "typing"
// Watching: addItemsChangedListener(objectId, l) hears, after each request, which items of that container were
// "created", "updated" or "deleted" (grouped by kind; the container itself comes as its own kind, no item ids).
// A user_binder is "updated" whenever its binder changes, since it shows the binder's fields.
// People (contacts, teams, org directory, meets, desktop agents, branding):
//   USER_ADD_CONTACT   objectId user, data email[, first_name, last_name] -> the contact (user_id names the user who
//                      holds the email, whose names fill those not given)   400 no email or own email, 409 a contact
//   USER_LOOKUP_EMAIL  objectId user, data email -> {status: 300 a user holds the email, 100 none}
//   TEAM_ADD_MEMBER    objectId team, data user_id | email -> the member; the user gets a user_team
//                      401 not the team's owner, 404 no such user, 409 already a member
//   TEAM_REMOVE_MEMBER objectId team, itemId member -> {}; the owner removes others, a member itself (leaving);
//                      the user's user_team goes too   401 neither, 400 the owner
//   TEAM_SET_OWNER     objectId team, itemId member -> the member, now owner (access_type 300, the old owner 200)  401
//   TEAM_DELETE        objectId team -> {}: the team and every user_team naming it   401 not the owner, 400 members left
//                      (a team's name changes with ENTITY_UPDATE objectId team, data name)
//   USER_SCHEDULE_MEET objectId user, data name, scheduled_start_time, scheduled_end_time[, agenda, rrule,
//                      auto_recording, parent_binder_id] -> the user_binder of a new binder with a new meet_key
//   ORG_LIST_UNITS     objectId org, data parent ("" the divisions of the org's members, a division its departments)
//                      [, keyword] -> {items: [{name, path}]}   401 not in the org
//   ORG_LIST_MEMBERS   objectId org, data unit ("" all, a division, or division/department)[, keyword], start, count
//                      -> {items: [user fields, user_id, is_pending, sequence (1-based position in the whole answer)]}:
//                      the members, then the users invited and not yet joined (is_pending true)   401
//   AGENT_LIST_FOLDER  objectId user, itemId agent, data parent_id ("" the agent's top)[, passcode] -> {items: the
//                      user's "entry" items of that agent and parent (name, type 10 file / 20 folder / 30 drive,
//                      length, modified_time, thumbnail_path)}   40301 a protected agent without its passcode
//   AGENT_IMPORT_ENTRY objectId user, itemId agent, data entry_id, binder_id[, passcode] -> the binder's new file item
//                      (with the entry's content as its resource and one page when the agent shares a path: type 10 and
//                      the size of an image, 30 a video, 40 an audio, else 50)
//   AGENT_ONLINE       objectId user, data name, os_type[, passcode], entries (name, type, length, modified_time,
//                      path, parent: the path of the folder entry holding it, "" the top) -> the user's agent of that
//                      name, now online with these entries (sent by the desktop agent, stubs' desktop.DesktopAgent)
//   SERVER_DOMAIN_URL  -> {url: the configured domainUrl ("" before init)}: where meets and the desktop agent are found
//                      A user's desktop agents are its "agent" items (name, os_type, is_online, passcode): ENTITY_LIST
//                      kind agent; a user has none until an agent comes online (AGENT_ONLINE). An org's branding tags are the org's
//                      "tags" field (name -> value), none unless set.
// push: a feed posted into a binder raises each other member's unread_feed_count (its user_binder's, until that user
// sets it back to 0) and is queued for each other member who is a user; when that user signs in, the notification
// listener hears each (board_id, action_loc_key BCA, arg1 the poster's name, arg2 the message text), posted.
// settings: when a user signs in, the org state listener hears (org id, org name) for each org invitation the user
// has not answered (ORG_INVITE_MEMBERS), as a server pushes it to the client.
// model members (data4): invitations to a binder or meet.
//   BINDER_INVITE_MEMBER objectId binder, data as BINDER_ADD_MEMBER -> the member; the member and the user's new
//                      user_binder carry status 10 (invited) until the user answers; an email no user holds is
//                      kept on the invited member (mail in the outbox) until someone signs up with it
//   USER_ACCEPT_BINDER objectId user, itemId user_binder -> the user_binder, now status 0 (its member too)
//   USER_DECLINE_BINDER objectId user, itemId user_binder -> {}: the user_binder and the user's member entry go
//                      (both: 404 not the signed-in user's, 400 not invited)
// Every request but USER_REGISTER / USER_LOGIN needs a signed-in user (401). A missing objectId / itemId -> 404;
// an unknown type or a missing required data item -> 400. Error codes equal the HTTP-like numbers named here.
package com.belrazo.isdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.belrazo.isdk.core.IcalParser;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponse.ResponseCodeType;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MxBinderSdk {

    public enum UserState { NONE, ONLINE }

    public enum ConnectionState { DISCONNECTED, CONNECTED }

    public enum LogLevel { NONE, ERROR, WARN, DEBUG }

    public interface OnResponseListener {
        void onResponse(JsonResponse response, String requestId);
    }

    public interface OnUserStateListener {
        void onUserStateChanged(UserState userState);
    }

    public interface OnConnectionStateListener {
        void onConnectionStateChanged(ConnectionState state);
    }

    public interface OnUserOrgStateListener {
        void onUserOrgStateChanged(String orgId, String orgName);
    }

    public interface OnStorageUsageListener {
        void onResourceUploadExceedMonthlyLimitation(Bundle bundle);

        void onResourceUploadExceedSizeLimitation(int errorCode, String fileName);
    }

    public interface OnNotificationListener {
        boolean isOnline();

        void onNotification(Bundle data);
    }

    /** change: "created", "updated", "deleted" (or "typing"); kind: the items' kind. */
    public interface OnItemsChangedListener {
        void onItemsChanged(String objectId, String kind, String change, List<String> itemIds);
    }

    public static final int ERROR_INVALID_REQUEST = 400;
    public static final int ERROR_UNAUTHORIZED = 401;
    public static final int ERROR_NOT_FOUND = 404;
    public static final int ERROR_CONFLICT = 409;

    private static final List<String> BINDER_ITEM_KINDS = Arrays.asList("feed", "page", "file", "folder", "todo");
    private static final List<String> USER_ITEM_KINDS = Arrays.asList("category", "contact");

    // ---- client side ----
    private final List<OnUserStateListener> userStateListeners = new CopyOnWriteArrayList<>();
    private final List<OnConnectionStateListener> connectionStateListeners = new CopyOnWriteArrayList<>();
    private OnUserOrgStateListener userOrgStateListener;
    private OnStorageUsageListener storageUsageListener;
    private OnNotificationListener notificationListener;
    private IcalParser icalParser;
    private LogLevel logLevel = LogLevel.NONE;
    private BinderSdkConfig config;
    private ConnectionState connectionState = ConnectionState.DISCONNECTED;
    private String currentUserId;

    // ---- server side ----
    private final Map<String, Map<String, Object>> nodes = new LinkedHashMap<>();
    private final Map<String, String> userIdByEmail = new LinkedHashMap<>();
    private final Map<String, String> passwordHashByUserId = new LinkedHashMap<>();
    private final List<String> crashReports = new ArrayList<>();
    /** Mail the server would send (confirmations, feedback, plan information). */
    private final List<Map<String, Object>> outbox = new ArrayList<>();
    /** The plans on offer: their features and caps (0 = unlimited; times in ms, sizes in bytes). */
    private final List<Map<String, Object>> plans = new ArrayList<>(Arrays.asList(
            plan("individual", "", 30L * 86400000L, 3, 100L << 20, 10, 60L * 60000L, 10),
            plan("business", "admin_console biz_dir csv_import_user delete_user kick_user transfer_board_ownership",
                    365L * 86400000L, 10, 500L << 20, 25, 90L * 60000L, 100),
            plan("business-pro", "admin_console biz_dir branding csv_import_user delete_user domain_sso "
                    + "identity_management kick_user ldap_dir priority_support transfer_board_ownership "
                    + "usage_statistics", 0L, 0, 2048L << 20, 100, 0L, 0)));
    private long nextId = 1;
    private long clock;

    public synchronized void init(BinderSdkConfig config) {
        this.config = config;
        setConnectionState(ConnectionState.CONNECTED);
        com.belrazo.desktop.DesktopAgent.startFromSetting(this);
    }

    public synchronized void cleanup() {
        setConnectionState(ConnectionState.DISCONNECTED);
        userStateListeners.clear();
        connectionStateListeners.clear();
        userOrgStateListener = null;
        storageUsageListener = null;
        notificationListener = null;
    }

    public void setLogLevel(LogLevel level) {
        this.logLevel = level;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public void setIcalParserImpl(IcalParser parser) {
        this.icalParser = parser;
    }

    public void addUserStateListener(OnUserStateListener l) {
        if (l != null && !userStateListeners.contains(l)) userStateListeners.add(l);
    }

    public void removeUserStateListener(OnUserStateListener l) {
        userStateListeners.remove(l);
    }

    public void addConnectionStateListener(OnConnectionStateListener l) {
        if (l != null && !connectionStateListeners.contains(l)) connectionStateListeners.add(l);
    }

    public void removeConnectionStateListener(OnConnectionStateListener l) {
        connectionStateListeners.remove(l);
    }

    public void setOnUserOrgStateListener(OnUserOrgStateListener l) {
        this.userOrgStateListener = l;
    }

    public void setOnStorageUsageListener(OnStorageUsageListener l) {
        this.storageUsageListener = l;
    }

    public void setOnNotificationListener(OnNotificationListener l) {
        this.notificationListener = l;
    }

    public synchronized boolean isLoggedIn() {
        return currentUserId != null;
    }

    public synchronized String getUserId() {
        return currentUserId;
    }

    public synchronized UserState getUserState() {
        return currentUserId == null ? UserState.NONE : UserState.ONLINE;
    }

    public synchronized ConnectionState getConnectionState() {
        return connectionState;
    }

    /** A folder under the configured cache path (or the JVM temp folder before init) for temporary files. */
    public String getResourceTempFolder() {
        String base = config != null && config.cachePath != null ? config.cachePath : System.getProperty("java.io.tmpdir");
        File dir = new File(base, "tmp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** Keeps the report path with the server's state: the reports a server would receive. */
    public synchronized void uploadCrashReport(String path) {
        crashReports.add(path);
    }

    public void sendRequest(JsonRequest request, OnResponseListener listener) {
        JsonResponse response;
        UserState stateChange = null;
        List<Object[]> changes;
        List<String[]> invitations = new ArrayList<>();
        List<Bundle> pushed = null;
        synchronized (this) {
            String before = currentUserId;
            Map<String, Map<String, Object>> nodesBefore = itemsListeners.isEmpty() || isReadOnly(request)
                    ? null : new LinkedHashMap<>(nodes);
            long start = clock;
            response = handle(request);
            if (!eq(before, currentUserId)) {
                stateChange = currentUserId == null ? UserState.NONE : UserState.ONLINE;
            }
            changes = nodesBefore == null ? new ArrayList<Object[]>() : changesSince(nodesBefore, start);
            changes.addAll(pendingEvents);
            pendingEvents.clear();
            invitations = stateChange == UserState.ONLINE ? orgInvitationsOf(currentUserId) : invitations;
            pushed = stateChange == UserState.ONLINE ? pushes.remove(currentUserId) : null;
        }
        final OnNotificationListener pushListener = notificationListener;
        for (int i = 0; pushListener != null && pushed != null && i < pushed.size(); i++) {
            final Bundle push = pushed.get(i);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    pushListener.onNotification(push);
                }
            });
        }
        if (stateChange != null) {
            for (OnUserStateListener l : userStateListeners) l.onUserStateChanged(stateChange);
        }
        OnUserOrgStateListener orgListener = userOrgStateListener;
        for (int i = 0; orgListener != null && i < invitations.size(); i++) {
            orgListener.onUserOrgStateChanged(invitations.get(i)[0], invitations.get(i)[1]);
        }
        dispatchChanges(changes);
        if (listener != null) {
            listener.onResponse(response, request.getRequestId());
        }
    }

    private void setConnectionState(ConnectionState state) {
        if (connectionState == state) return;
        connectionState = state;
        for (OnConnectionStateListener l : connectionStateListeners) l.onConnectionStateChanged(state);
    }

    // ================= server =================

    private JsonResponse handle(JsonRequest req) {
        String type = req.getType();
        if (type == null) return error(ERROR_INVALID_REQUEST, "no request type");
        switch (type) {
            case "USER_REGISTER":
                return register(req);
            case "USER_LOGIN":
                return login(req);
            case "USER_LOGIN_WITH_TOKEN":
                return error(ERROR_UNAUTHORIZED, "sign-in with " + str(req, "provider") + " is not available");
            default:
                break;
        }
        if (currentUserId == null) return error(ERROR_UNAUTHORIZED, "not signed in");
        JsonResponse people = handlePeople(type, req);
        if (people != null) return people;
        JsonResponse model = handleModel(type, req);
        if (model != null) return model;
        switch (type) {
            case "USER_LOGOUT":
                currentUserId = null;
                return ok(new LinkedHashMap<String, Object>());
            case "ENTITY_QUERY":
                return query(req);
            case "ENTITY_LIST":
                return list(req);
            case "ENTITY_UPDATE":
                return update(req);
            case "ENTITY_DELETE":
                return delete(req);
            case "USER_CREATE_BINDER":
                return createBinder(req);
            case "BINDER_ADD_MEMBER":
                return addMember(req);
            case "BINDER_CREATE_ITEM":
                return createItem(req, "binder", BINDER_ITEM_KINDS);
            case "USER_CREATE_ITEM":
                return createItem(req, "user", USER_ITEM_KINDS);
            case "USER_CREATE_TEAM":
                return createTeam(req);
            case "USER_QUERY_USERBOARD_BY_MEET_KEY":
                return userBoardByMeetKey(req);
            case "USER_UPDATE_EMAIL":
                return updateEmail(req);
            case "USER_RESEND_EMAIL_CONFIRMATION":
            case "USER_SEND_FEEDBACK":
            case "USER_SEND_BUSINESS_PRO_INFO":
                return mail(req);
            case "USER_QUERY_PLAN_PACKAGE":
                return planPackage(req);
            case "USER_CREATE_ORG":
                return createOrg(req);
            case "ORG_INVITE_MEMBERS":
                return inviteOrgMembers(req);
            case "USER_ACCEPT_ORG_INVITATION":
            case "USER_DECLINE_ORG_INVITATION":
                return answerOrgInvitation(req, "USER_ACCEPT_ORG_INVITATION".equals(type));
            case "ORG_CHECK_EXTERNAL_MEMBERS":
                return checkExternal(req);
            // binder content (data2)
            case "BINDER_CREATE_CONTENT":
                return createContent(req);
            case "USER_CREATE_MARK":
                return createItem(req, "user", USER_MARK_KINDS);
            case "BINDER_COPY_ITEMS":
                return copyItems(req);
            case "BINDER_PUBLIC_VIEW_URL":
                return publicViewUrl(req);
            case "BINDER_EMAIL_PUBLIC_VIEW_URL":
                return emailPublicViewUrl(req);
            case "BINDER_TYPING":
                return typing(req);
            default:
                return error(ERROR_INVALID_REQUEST, "unknown request type " + type);
        }
    }

    private JsonResponse register(JsonRequest req) {
        String email = str(req, "email");
        String password = str(req, "password");
        if (isEmpty(email) || isEmpty(password)) return error(ERROR_INVALID_REQUEST, "email and password are required");
        String key = email.trim().toLowerCase();
        if (!key.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error(ERROR_INVALID_REQUEST, "invalid email address");
        if (userIdByEmail.containsKey(key)) return error(ERROR_CONFLICT, "email already registered");
        Map<String, Object> user = newNode("user", "");
        user.put("email", email.trim());
        user.put("first_name", nz(str(req, "first_name")));
        user.put("last_name", nz(str(req, "last_name")));
        user.put("timezone", nz(str(req, "timezone")));
        // A new user is on the individual plan until it creates or joins an org.
        user.put("org_type", "belrazo-business-single");
        user.put("caps", capsOf(user.get("org_type")));
        String id = (String) user.get("id");
        userIdByEmail.put(key, id);
        passwordHashByUserId.put(id, hash(id, password));
        for (Map<String, Object> n : new ArrayList<>(nodes.values())) {
            if ("member".equals(n.get("kind")) && n.get("user_id") == null && key.equalsIgnoreCase(String.valueOf(n.get("email")))) {
                n.put("user_id", id);
                newUserBinder(id, (String) n.get("object_id")).put("status", STATUS_INVITED);
            }
        }
        return ok(idOnly(id));
    }

    private JsonResponse login(JsonRequest req) {
        String email = str(req, "email");
        String password = str(req, "password");
        if (isEmpty(email) || password == null) return error(ERROR_INVALID_REQUEST, "email and password are required");
        String id = userIdByEmail.get(email.trim().toLowerCase());
        if (id == null) return error(ERROR_NOT_FOUND, "no user with this email");
        if (!passwordHashByUserId.get(id).equals(hash(id, password))) return error(ERROR_UNAUTHORIZED, "wrong password");
        currentUserId = id;
        return ok(idOnly(id));
    }

    private JsonResponse query(JsonRequest req) {
        Map<String, Object> node = find(req.getObjectId(), req.getItemId());
        if (node == null) return notFound(req);
        return ok(view(node));
    }

    private JsonResponse list(JsonRequest req) {
        Map<String, Object> container = find(req.getObjectId(), null);
        if (container == null) return notFound(req);
        String kind = str(req, "kind");
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> n : nodes.values()) {
            if (req.getObjectId().equals(n.get("object_id")) && (kind == null || kind.equals(n.get("kind")))) {
                items.add(new JsonResponseData(view(n)));
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("items", items);
        return ok(out);
    }

    private JsonResponse update(JsonRequest req) {
        Map<String, Object> node = find(req.getObjectId(), req.getItemId());
        if (node == null) return notFound(req);
        if ("user".equals(node.get("kind"))) {
            if (!node.get("id").equals(currentUserId)) return error(ERROR_UNAUTHORIZED, "not this user");
            if (req.getDataItem("email") != null) return error(ERROR_INVALID_REQUEST, "use USER_UPDATE_EMAIL");
        }
        Map<String, Object> target = node;
        if ("user_binder".equals(node.get("kind"))) {
            target = nodes.get((String) node.get("binder_id"));
            // The categories that lose or gain the binder change too (their binder_count).
            for (Object id : Arrays.asList(node.get("category_id"), req.getDataItem("category_id"))) {
                if (id != null && nodes.containsKey(id.toString())) nodes.get(id.toString()).put("updated_time", tick());
            }
        }
        for (Map.Entry<String, Object> e : req.getDataItems().entrySet()) {
            if (!"id".equals(e.getKey()) && !"object_id".equals(e.getKey()) && !"kind".equals(e.getKey())) {
                if ("user_binder".equals(node.get("kind")) && isUserBinderField(e.getKey())) {
                    node.put(e.getKey(), e.getValue());
                    node.put("updated_time", tick());
                } else {
                    target.put(e.getKey(), e.getValue());
                }
            }
        }
        target.put("updated_time", tick());
        return ok(view(node));
    }

    private static boolean isUserBinderField(String key) {
        return "category_id".equals(key) || "is_favorite".equals(key) || "is_notification_off".equals(key)
                || "unread_feed_count".equals(key);
    }

    private JsonResponse delete(JsonRequest req) {
        if (isEmpty(req.getItemId())) return error(ERROR_INVALID_REQUEST, "itemId is required");
        Map<String, Object> node = find(req.getObjectId(), req.getItemId());
        if (node == null) return notFound(req);
        if ("user_binder".equals(node.get("kind")) && Boolean.TRUE.equals(view(node).get("is_owner"))) {
            String binderId = (String) node.get("binder_id");
            removeTree(binderId);
            List<String> refs = new ArrayList<>();
            for (Map<String, Object> n : nodes.values()) {
                if ("user_binder".equals(n.get("kind")) && binderId.equals(n.get("binder_id"))) refs.add((String) n.get("id"));
            }
            for (String r : refs) nodes.remove(r);
        } else {
            touchMarkedFeed(node);
            removeTree((String) node.get("id"));
        }
        return ok(new LinkedHashMap<String, Object>());
    }

    /** A favorite mark shows on its feed: the feed changes with it. */
    private void touchMarkedFeed(Map<String, Object> mark) {
        Map<String, Object> feed = "favorite".equals(mark.get("kind")) ? nodes.get(mark.get("feed_id")) : null;
        if (feed != null) feed.put("updated_time", tick());
    }

    private JsonResponse createBinder(JsonRequest req) {
        Map<String, Object> user = find(req.getObjectId(), null);
        if (user == null || !"user".equals(user.get("kind"))) return notFound(req);
        String name = str(req, "name");
        if (name == null) return error(ERROR_INVALID_REQUEST, "name is required");
        Map<String, Object> binder = newNode("binder", "");
        binder.put("name", name);
        binder.put("description", nz(str(req, "description")));
        binder.put("owner_id", user.get("id"));
        binder.put("is_conversation", Boolean.TRUE.equals(req.getDataItem("is_conversation")));
        if (req.getDataItem("meet_key") != null) binder.put("meet_key", str(req, "meet_key"));
        String binderId = (String) binder.get("id");
        Map<String, Object> member = newNode("member", binderId);
        member.put("user_id", user.get("id"));
        member.put("access_type", 300);
        return ok(view(newUserBinder((String) user.get("id"), binderId)));
    }

    private Map<String, Object> newUserBinder(String userId, String binderId) {
        Map<String, Object> ub = newNode("user_binder", userId);
        ub.put("binder_id", binderId);
        ub.put("is_favorite", false);
        ub.put("is_notification_off", false);
        ub.put("unread_feed_count", 0);
        return ub;
    }

    private JsonResponse addMember(JsonRequest req) {
        Map<String, Object> binder = find(req.getObjectId(), null);
        if (binder == null || !"binder".equals(binder.get("kind"))) return notFound(req);
        String userId = str(req, "user_id");
        if (userId == null && str(req, "email") != null) userId = userIdByEmail.get(str(req, "email").trim().toLowerCase());
        if (userId == null || !nodes.containsKey(userId)) return error(ERROR_NOT_FOUND, "no such user");
        for (Map<String, Object> n : nodes.values()) {
            if ("member".equals(n.get("kind")) && binder.get("id").equals(n.get("object_id")) && userId.equals(n.get("user_id"))) {
                return error(ERROR_CONFLICT, "already a member");
            }
        }
        Map<String, Object> member = newNode("member", (String) binder.get("id"));
        member.put("user_id", userId);
        Object access = req.getDataItem("access_type");
        member.put("access_type", access == null ? 200 : access);
        newUserBinder(userId, (String) binder.get("id"));
        binder.put("updated_time", tick());
        return ok(view(member));
    }

    private JsonResponse createItem(JsonRequest req, String containerKind, List<String> kinds) {
        Map<String, Object> container = find(req.getObjectId(), null);
        if (container == null || !containerKind.equals(container.get("kind"))) return notFound(req);
        String kind = str(req, "kind");
        if (kind == null || !kinds.contains(kind)) return error(ERROR_INVALID_REQUEST, "bad kind " + kind);
        Map<String, Object> item = newNode(kind, (String) container.get("id"));
        for (Map.Entry<String, Object> e : req.getDataItems().entrySet()) {
            if (!"kind".equals(e.getKey()) && !"id".equals(e.getKey()) && !"object_id".equals(e.getKey())) {
                item.put(e.getKey(), e.getValue());
            }
        }
        if ("binder".equals(containerKind)) {
            item.put("actor_id", currentUserId);
            container.put("updated_time", tick());
            if ("feed".equals(kind)) pushToMembers(container, item);
        }
        touchMarkedFeed(item);
        if ("file".equals(kind) && item.get("upload_length") instanceof Number) {
            item.put("uploaded", 0L);
            receive((String) container.get("id"), (String) item.get("id"));
        }
        return ok(view(item));
    }

    /** Receives an uploaded file's bytes over time, as a server does: a tenth every 200 ms on the main thread. */
    private void receive(final String binderId, final String fileId) {
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                long length;
                long uploaded;
                synchronized (MxBinderSdk.this) {
                    Map<String, Object> file = nodes.get(fileId);
                    if (file == null) return;
                    length = ((Number) file.get("upload_length")).longValue();
                    uploaded = Math.min(length, ((Number) file.get("uploaded")).longValue() + Math.max(1, (length + 9) / 10));
                    file.put("uploaded", uploaded);
                    file.put("updated_time", tick());
                }
                List<Object[]> changes = new ArrayList<>();
                changes.add(new Object[]{binderId, "file", "updated", new ArrayList<>(Arrays.asList(fileId))});
                dispatchChanges(changes);
                if (uploaded < length) receive(binderId, fileId);
            }
        }, 200);
    }

    private JsonResponse createTeam(JsonRequest req) {
        Map<String, Object> user = find(req.getObjectId(), null);
        if (user == null || !"user".equals(user.get("kind"))) return notFound(req);
        String name = str(req, "name");
        if (isEmpty(name)) return error(ERROR_INVALID_REQUEST, "name is required");
        Map<String, Object> team = newNode("team", "");
        team.put("name", name);
        team.put("owner_id", user.get("id"));
        team.put("type", 10);
        Map<String, Object> member = newNode("member", (String) team.get("id"));
        member.put("user_id", user.get("id"));
        member.put("access_type", 300);
        Map<String, Object> ut = newNode("user_team", (String) user.get("id"));
        ut.put("team_id", team.get("id"));
        return ok(view(ut));
    }

    private JsonResponse userBoardByMeetKey(JsonRequest req) {
        String key = str(req, "meet_key");
        if (isEmpty(key)) return error(ERROR_INVALID_REQUEST, "meet_key is required");
        Map<String, Object> user = find(req.getObjectId(), null);
        Map<String, Object> meet = null;
        for (Map<String, Object> n : nodes.values()) {
            if ("binder".equals(n.get("kind")) && key.equals(n.get("meet_key"))) meet = n;
        }
        if (user == null || !"user".equals(user.get("kind")) || meet == null) {
            return error(ERROR_NOT_FOUND, "no meet with key " + key);
        }
        for (Map<String, Object> n : nodes.values()) {
            if ("user_binder".equals(n.get("kind")) && user.get("id").equals(n.get("object_id"))
                    && meet.get("id").equals(n.get("binder_id"))) return ok(view(n));
        }
        // A user not in the meet sees its fields without becoming a member: a join that succeeds makes one.
        Map<String, Object> board = new LinkedHashMap<>();
        board.put("kind", "user_binder");
        board.put("object_id", user.get("id"));
        board.put("binder_id", meet.get("id"));
        return ok(view(board));
    }

    private Map<String, Object> me(JsonRequest req) {
        Map<String, Object> user = find(req.getObjectId(), null);
        return user != null && currentUserId.equals(user.get("id")) ? user : null;
    }

    private JsonResponse updateEmail(JsonRequest req) {
        Map<String, Object> user = me(req);
        if (user == null) return notFound(req);
        String email = str(req, "email");
        if (isEmpty(email)) return error(ERROR_INVALID_REQUEST, "email is required");
        String key = email.trim().toLowerCase();
        String holder = userIdByEmail.get(key);
        if (holder != null && !holder.equals(user.get("id"))) return error(ERROR_CONFLICT, "email already registered");
        userIdByEmail.remove(String.valueOf(user.get("email")).toLowerCase());
        userIdByEmail.put(key, (String) user.get("id"));
        if (!key.equals(String.valueOf(user.get("email")).toLowerCase())) user.put("email_verified", false);
        user.put("email", email.trim());
        user.put("updated_time", tick());
        return ok(view(user));
    }

    private JsonResponse mail(JsonRequest req) {
        Map<String, Object> user = me(req);
        if (user == null) return notFound(req);
        Map<String, Object> m = new LinkedHashMap<>(req.getDataItems());
        m.put("type", req.getType());
        m.put("from", user.get("email"));
        outbox.add(m);
        if ("USER_RESEND_EMAIL_CONFIRMATION".equals(req.getType()) && Boolean.getBoolean("binder.mailbox.follows.links")) {
            user.put("email_verified", true); // the user's mailbox (a setting): its owner follows the confirmation link
            user.put("updated_time", tick());
        }
        return ok(new LinkedHashMap<String, Object>());
    }

    private JsonResponse planPackage(JsonRequest req) {
        Map<String, Object> user = me(req);
        if (user == null) return notFound(req);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("plan", new ArrayList<Object>(plans));
        Map<String, Object> org = user.get("org_id") == null ? null : nodes.get((String) user.get("org_id"));
        out.put("plan_limit_start_date", org == null ? 0L : org.get("created_time"));
        return ok(out);
    }

    private JsonResponse createOrg(JsonRequest req) {
        Map<String, Object> user = me(req);
        if (user == null) return notFound(req);
        String name = str(req, "name");
        if (isEmpty(name)) return error(ERROR_INVALID_REQUEST, "name is required");
        if (!isEmpty((String) user.get("org_id"))) return error(ERROR_CONFLICT, "already in an org");
        Map<String, Object> org = newNode("org", "");
        org.put("name", name);
        org.put("plan", nz(str(req, "plan")));
        org.put("owner_id", user.get("id"));
        joinOrg(user, org);
        return ok(idOnly((String) org.get("id")));
    }

    private void joinOrg(Map<String, Object> user, Map<String, Object> org) {
        user.put("org_id", org.get("id"));
        user.put("org_name", org.get("name"));
        user.put("org_type", org.get("plan"));
        user.put("caps", capsOf(user.get("org_type")));
        user.put("is_org_owner", user.get("id").equals(org.get("owner_id")));
        user.put("updated_time", tick());
    }

    @SuppressWarnings("unchecked")
    private JsonResponse inviteOrgMembers(JsonRequest req) {
        Map<String, Object> org = find(req.getObjectId(), null);
        if (org == null || !"org".equals(org.get("kind"))) return notFound(req);
        if (!currentUserId.equals(org.get("owner_id"))) return error(ERROR_UNAUTHORIZED, "not the org's owner");
        List<String> userIds = new ArrayList<>();
        Object ids = req.getDataItem("user_ids");
        if (ids instanceof List) userIds.addAll((List<String>) ids);
        Object emails = req.getDataItem("emails");
        if (emails instanceof List) {
            for (String e : (List<String>) emails) {
                String id = userIdByEmail.get(e.trim().toLowerCase());
                if (id == null) return error(ERROR_NOT_FOUND, "no user with email " + e);
                userIds.add(id);
            }
        }
        for (String id : userIds) {
            if (!nodes.containsKey(id)) return error(ERROR_NOT_FOUND, "no user " + id);
        }
        for (String id : userIds) {
            Map<String, Object> inv = newNode("invitation", (String) org.get("id"));
            inv.put("user_id", id);
        }
        return ok(new LinkedHashMap<String, Object>());
    }

    private JsonResponse answerOrgInvitation(JsonRequest req, boolean accept) {
        Map<String, Object> user = me(req);
        if (user == null) return notFound(req);
        String orgId = str(req, "org_id");
        Map<String, Object> invitation = null;
        for (Map<String, Object> n : nodes.values()) {
            if ("invitation".equals(n.get("kind")) && eq(orgId, (String) n.get("object_id"))
                    && currentUserId.equals(n.get("user_id"))) {
                invitation = n;
            }
        }
        if (invitation == null) return error(ERROR_NOT_FOUND, "no invitation from org " + orgId);
        nodes.remove(invitation.get("id"));
        if (accept) {
            if (!isEmpty((String) user.get("org_id"))) return error(ERROR_CONFLICT, "already in an org");
            joinOrg(user, nodes.get(orgId));
        }
        return ok(new LinkedHashMap<String, Object>());
    }

    @SuppressWarnings("unchecked")
    private JsonResponse checkExternal(JsonRequest req) {
        Map<String, Object> user = me(req);
        if (user == null) return notFound(req);
        String orgId = (String) user.get("org_id");
        List<String> externalEmails = new ArrayList<>();
        List<String> externalIds = new ArrayList<>();
        Object emails = req.getDataItem("emails");
        if (emails instanceof List) {
            for (String e : (List<String>) emails) {
                String id = userIdByEmail.get(e.trim().toLowerCase());
                if (isEmpty(orgId) || id == null || !orgId.equals(nodes.get(id).get("org_id"))) externalEmails.add(e);
            }
        }
        Object ids = req.getDataItem("user_ids");
        if (ids instanceof List) {
            for (String id : (List<String>) ids) {
                Map<String, Object> u = nodes.get(id);
                if (isEmpty(orgId) || u == null || !orgId.equals(u.get("org_id"))) externalIds.add(id);
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("emails", externalEmails);
        out.put("user_ids", externalIds);
        return ok(out);
    }

    // ================= binder content (data2) =================

    private static final List<String> CONTENT_KINDS = Arrays.asList("feed", "page", "file", "folder", "todo",
            "comment", "element", "reference", "resource", "tag");
    private static final List<String> USER_MARK_KINDS = Arrays.asList("favorite", "mention");
    private static final List<String> READ_ONLY_TYPES = Arrays.asList("ENTITY_QUERY", "ENTITY_LIST");

    private final Map<String, List<OnItemsChangedListener>> itemsListeners = new LinkedHashMap<>();
    /** Events that are not node changes (typing), sent with the next dispatch. */
    private final List<Object[]> pendingEvents = new ArrayList<>();

    public synchronized BinderSdkConfig getConfig() {
        return config;
    }

    public synchronized void addItemsChangedListener(String objectId, OnItemsChangedListener l) {
        if (objectId == null || l == null) return;
        List<OnItemsChangedListener> list = itemsListeners.get(objectId);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            itemsListeners.put(objectId, list);
        }
        if (!list.contains(l)) list.add(l);
    }

    public synchronized void removeItemsChangedListener(String objectId, OnItemsChangedListener l) {
        List<OnItemsChangedListener> list = itemsListeners.get(objectId);
        if (list != null) {
            list.remove(l);
            if (list.isEmpty()) itemsListeners.remove(objectId);
        }
    }

    private static boolean isReadOnly(JsonRequest req) {
        return READ_ONLY_TYPES.contains(req.getType());
    }

    /** {objectId, kind, change, ids} groups of the nodes created, updated or deleted since start. */
    private List<Object[]> changesSince(Map<String, Map<String, Object>> before, long start) {
        Map<String, Object[]> groups = new LinkedHashMap<>();
        for (Map<String, Object> n : nodes.values()) {
            if (!before.containsKey(n.get("id"))) {
                group(groups, n, "created");
            } else if (n.get("updated_time") instanceof Long && (Long) n.get("updated_time") > start) {
                group(groups, n, "updated");
            } else if ("user_binder".equals(n.get("kind")) && nodes.containsKey(n.get("binder_id"))
                    && (Long) nodes.get(n.get("binder_id")).get("updated_time") > start) {
                group(groups, n, "updated"); // a user_binder shows its binder's fields: its user hears the binder change
            }
        }
        for (Map<String, Object> n : before.values()) {
            if (!nodes.containsKey(n.get("id"))) group(groups, n, "deleted");
        }
        return new ArrayList<>(groups.values());
    }

    @SuppressWarnings("unchecked")
    private static void group(Map<String, Object[]> groups, Map<String, Object> n, String change) {
        String container = (String) n.get("object_id");
        boolean isContainer = isEmpty(container);
        String objectId = isContainer ? (String) n.get("id") : container;
        String key = objectId + '/' + n.get("kind") + '/' + change;
        Object[] g = groups.get(key);
        if (g == null) {
            g = new Object[]{objectId, n.get("kind"), change, new ArrayList<String>()};
            groups.put(key, g);
        }
        if (!isContainer) ((List<String>) g[3]).add((String) n.get("id"));
    }

    @SuppressWarnings("unchecked")
    private void dispatchChanges(List<Object[]> changes) {
        for (Object[] c : changes) {
            List<OnItemsChangedListener> list;
            synchronized (this) {
                list = itemsListeners.get((String) c[0]);
            }
            if (list == null) continue;
            for (OnItemsChangedListener l : list) {
                l.onItemsChanged((String) c[0], (String) c[1], (String) c[2], (List<String>) c[3]);
            }
        }
    }

    /** The signed-in user's member entry in a binder, or null. */
    private Map<String, Object> myMembership(String binderId) {
        for (Map<String, Object> n : nodes.values()) {
            if ("member".equals(n.get("kind")) && binderId.equals(n.get("object_id"))
                    && currentUserId.equals(n.get("user_id"))) {
                return n;
            }
        }
        return null;
    }

    private JsonResponse createContent(JsonRequest req) {
        Map<String, Object> binder = find(req.getObjectId(), null);
        if (binder == null || !"binder".equals(binder.get("kind"))) return notFound(req);
        if (myMembership(req.getObjectId()) == null) return error(ERROR_UNAUTHORIZED, "not a member");
        return createItem(req, "binder", CONTENT_KINDS);
    }

    @SuppressWarnings("unchecked")
    private List<String> idsOf(JsonRequest req, String key) {
        Object v = req.getDataItem(key);
        return v instanceof List ? (List<String>) v : new ArrayList<String>();
    }

    private JsonResponse copyItems(JsonRequest req) {
        Map<String, Object> binder = find(req.getObjectId(), null);
        if (binder == null || !"binder".equals(binder.get("kind"))) return notFound(req);
        String toBinderId = str(req, "to_binder_id");
        if (isEmpty(toBinderId)) toBinderId = req.getObjectId();
        Map<String, Object> target = find(toBinderId, null);
        if (target == null || !"binder".equals(target.get("kind"))) return error(ERROR_NOT_FOUND, "no binder " + toBinderId);
        if (myMembership(req.getObjectId()) == null || myMembership(toBinderId) == null) {
            return error(ERROR_UNAUTHORIZED, "not a member");
        }
        String toFolderId = nz(str(req, "to_folder_id"));
        if (!toFolderId.isEmpty() && find(toBinderId, toFolderId) == null) return error(ERROR_NOT_FOUND, "no folder " + toFolderId);
        List<String> ids = idsOf(req, "item_ids");
        for (String id : ids) {
            if (find(req.getObjectId(), id) == null) return error(ERROR_NOT_FOUND, "not found: " + req.getObjectId() + "/" + id);
        }
        List<Object> copies = new ArrayList<>();
        for (String id : ids) {
            Map<String, Object> item = nodes.get(id);
            Map<String, Object> copy;
            if ("page".equals(item.get("kind"))) {
                Map<String, Object> file = newNode("file", toBinderId);
                Map<String, Object> source = nodes.get((String) item.get("file_id"));
                file.put("name", !isEmpty(str(req, "name")) ? str(req, "name")
                        : source == null ? nz((String) item.get("name")) : source.get("name"));
                file.put("folder_id", toFolderId);
                file.put("actor_id", currentUserId);
                copy = copyNode(item, toBinderId);
                copy.put("file_id", file.get("id"));
                for (Map<String, Object> child : new ArrayList<>(nodes.values())) {
                    if (id.equals(child.get("page_id")) && req.getObjectId().equals(child.get("object_id"))
                            && (Boolean.TRUE.equals(req.getDataItem("with_annotations")) && "element".equals(child.get("kind"))
                            || Boolean.TRUE.equals(req.getDataItem("with_comments")) && "comment".equals(child.get("kind")))) {
                        copyNode(child, toBinderId).put("page_id", copy.get("id"));
                    }
                }
                copy = file;
            } else {
                copy = copyNode(item, toBinderId);
                if ("file".equals(item.get("kind")) || "folder".equals(item.get("kind"))) copy.put("folder_id", toFolderId);
                for (Map<String, Object> child : new ArrayList<>(nodes.values())) {
                    if (id.equals(child.get("file_id")) && req.getObjectId().equals(child.get("object_id"))) {
                        copyNode(child, toBinderId).put("file_id", copy.get("id"));
                    }
                }
            }
            copies.add(copy.get("id"));
        }
        if (Boolean.TRUE.equals(req.getDataItem("move"))) {
            for (String id : ids) removeContent(req.getObjectId(), id);
        }
        target.put("updated_time", tick());
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("item_ids", copies);
        return ok(out);
    }

    private Map<String, Object> copyNode(Map<String, Object> item, String toBinderId) {
        Map<String, Object> copy = newNode((String) item.get("kind"), toBinderId);
        for (Map.Entry<String, Object> e : item.entrySet()) {
            if (!copy.containsKey(e.getKey())) copy.put(e.getKey(), e.getValue());
        }
        copy.put("actor_id", currentUserId);
        return copy;
    }

    /** Removes an item and the items of the binder that belong to it (pages of a file, files of a folder). */
    private void removeContent(String binderId, String id) {
        List<String> children = new ArrayList<>();
        for (Map<String, Object> n : nodes.values()) {
            if (binderId.equals(n.get("object_id")) && (id.equals(n.get("file_id")) || id.equals(n.get("folder_id")))) {
                children.add((String) n.get("id"));
            }
        }
        for (String c : children) removeContent(binderId, c);
        removeTree(id);
    }

    private JsonResponse publicViewUrl(JsonRequest req) {
        Map<String, Object> binder = find(req.getObjectId(), null);
        if (binder == null) return notFound(req);
        if (myMembership(req.getObjectId()) == null) return error(ERROR_UNAUTHORIZED, "not a member");
        List<String> ids = idsOf(req, "item_ids");
        for (String id : ids) {
            if (find(req.getObjectId(), id) == null) return error(ERROR_NOT_FOUND, "not found: " + req.getObjectId() + "/" + id);
        }
        Map<String, Object> share = newNode("share", req.getObjectId());
        share.put("item_ids", new ArrayList<>(ids));
        share.put("actor_id", currentUserId);
        String base = (config == null || config.domainUrl == null ? "" : config.domainUrl) + "/view/" + share.get("id");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("view_url", base);
        out.put("picture_url", base + "/picture");
        out.put("download_url", base + "/download?id=" + share.get("id") + "&t=" + share.get("id"));
        return ok(out);
    }

    private JsonResponse emailPublicViewUrl(JsonRequest req) {
        List<String> emails = idsOf(req, "emails");
        if (emails.isEmpty()) return error(ERROR_INVALID_REQUEST, "emails are required");
        JsonResponse url = publicViewUrl(req);
        if (url.getCodeType() != ResponseCodeType.SUCCESS) return url;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", req.getType());
        m.put("from", nodes.get(currentUserId).get("email"));
        m.put("to", new ArrayList<>(emails));
        m.put("view_url", url.getDatas().stringValueWithKey("view_url"));
        outbox.add(m);
        return ok(new LinkedHashMap<String, Object>());
    }

    private JsonResponse typing(JsonRequest req) {
        Map<String, Object> binder = find(req.getObjectId(), null);
        if (binder == null) return notFound(req);
        Map<String, Object> me = myMembership(req.getObjectId());
        if (me == null) return error(ERROR_UNAUTHORIZED, "not a member");
        List<String> ids = new ArrayList<>();
        ids.add((String) me.get("id"));
        pendingEvents.add(new Object[]{req.getObjectId(), "member", "typing", ids});
        return ok(new LinkedHashMap<String, Object>());
    }

    // people (data3)

    /** Answers the people requests (see the top comment), or null for another type. */
    private JsonResponse handlePeople(String type, JsonRequest req) {
        switch (type) {
            case "USER_ADD_CONTACT":
                return addContact(req);
            case "USER_LOOKUP_EMAIL":
                return lookupEmail(req);
            case "TEAM_ADD_MEMBER":
                return addTeamMember(req);
            case "TEAM_REMOVE_MEMBER":
                return removeTeamMember(req);
            case "TEAM_SET_OWNER":
                return setTeamOwner(req);
            case "TEAM_DELETE":
                return deleteTeam(req);
            case "USER_SCHEDULE_MEET":
                return scheduleMeet(req);
            case "ORG_LIST_UNITS":
                return listOrgUnits(req);
            case "ORG_LIST_MEMBERS":
                return listOrgMembers(req);
            case "AGENT_LIST_FOLDER":
                return listAgentFolder(req);
            case "AGENT_IMPORT_ENTRY":
                return importAgentEntry(req);
            case "AGENT_ONLINE":
                return agentOnline(req);
            case "SERVER_DOMAIN_URL": {
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("url", config == null ? "" : nz(config.domainUrl));
                return ok(out);
            }
            default:
                return null;
        }
    }

    private JsonResponse addContact(JsonRequest req) {
        Map<String, Object> user = me(req);
        if (user == null) return notFound(req);
        String email = str(req, "email");
        if (isEmpty(email) || isEmpty(email.trim())) return error(ERROR_INVALID_REQUEST, "email is required");
        String key = email.trim().toLowerCase();
        if (key.equals(String.valueOf(user.get("email")).toLowerCase())) {
            return error(ERROR_INVALID_REQUEST, "own email");
        }
        for (Map<String, Object> n : nodes.values()) {
            if ("contact".equals(n.get("kind")) && currentUserId.equals(n.get("object_id"))
                    && key.equals(String.valueOf(n.get("email")).toLowerCase())) {
                return error(ERROR_CONFLICT, "already a contact");
            }
        }
        Map<String, Object> contact = newNode("contact", currentUserId);
        contact.put("email", email.trim());
        String holder = userIdByEmail.get(key);
        Map<String, Object> holderNode = holder == null ? null : nodes.get(holder);
        contact.put("user_id", holder == null ? "" : holder);
        String first = str(req, "first_name");
        String last = str(req, "last_name");
        contact.put("first_name", !isEmpty(first) || holderNode == null ? nz(first) : holderNode.get("first_name"));
        contact.put("last_name", !isEmpty(last) || holderNode == null ? nz(last) : holderNode.get("last_name"));
        return ok(view(contact));
    }

    private JsonResponse lookupEmail(JsonRequest req) {
        String email = str(req, "email");
        if (isEmpty(email)) return error(ERROR_INVALID_REQUEST, "email is required");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("status", userIdByEmail.containsKey(email.trim().toLowerCase()) ? 300 : 100);
        return ok(out);
    }

    private Map<String, Object> team(JsonRequest req) {
        Map<String, Object> team = find(req.getObjectId(), null);
        return team != null && "team".equals(team.get("kind")) ? team : null;
    }

    private Map<String, Object> memberOf(String containerId, String userId) {
        for (Map<String, Object> n : nodes.values()) {
            if ("member".equals(n.get("kind")) && containerId.equals(n.get("object_id")) && userId.equals(n.get("user_id"))) {
                return n;
            }
        }
        return null;
    }

    private void removeUserTeams(String teamId, String userId) {
        List<String> refs = new ArrayList<>();
        for (Map<String, Object> n : nodes.values()) {
            if ("user_team".equals(n.get("kind")) && teamId.equals(n.get("team_id"))
                    && (userId == null || userId.equals(n.get("object_id")))) {
                refs.add((String) n.get("id"));
            }
        }
        for (String r : refs) nodes.remove(r);
    }

    private JsonResponse addTeamMember(JsonRequest req) {
        Map<String, Object> team = team(req);
        if (team == null) return notFound(req);
        if (!currentUserId.equals(team.get("owner_id"))) return error(ERROR_UNAUTHORIZED, "not the team's owner");
        String userId = str(req, "user_id");
        if (userId == null && str(req, "email") != null) userId = userIdByEmail.get(str(req, "email").trim().toLowerCase());
        if (userId == null || !nodes.containsKey(userId) || !"user".equals(nodes.get(userId).get("kind"))) {
            return error(ERROR_NOT_FOUND, "no such user");
        }
        String teamId = (String) team.get("id");
        if (memberOf(teamId, userId) != null) return error(ERROR_CONFLICT, "already a member");
        Map<String, Object> member = newNode("member", teamId);
        member.put("user_id", userId);
        member.put("access_type", 200);
        Map<String, Object> ut = newNode("user_team", userId);
        ut.put("team_id", teamId);
        team.put("updated_time", tick());
        return ok(view(member));
    }

    private JsonResponse removeTeamMember(JsonRequest req) {
        Map<String, Object> team = team(req);
        Map<String, Object> member = team == null ? null : find(req.getObjectId(), req.getItemId());
        if (member == null || !"member".equals(member.get("kind"))) return notFound(req);
        String userId = (String) member.get("user_id");
        boolean owner = currentUserId.equals(team.get("owner_id"));
        if (!owner && !currentUserId.equals(userId)) return error(ERROR_UNAUTHORIZED, "not the team's owner");
        if (userId.equals(team.get("owner_id"))) return error(ERROR_INVALID_REQUEST, "the owner stays in the team");
        nodes.remove(member.get("id"));
        removeUserTeams((String) team.get("id"), userId);
        team.put("updated_time", tick());
        return ok(new LinkedHashMap<String, Object>());
    }

    private JsonResponse setTeamOwner(JsonRequest req) {
        Map<String, Object> team = team(req);
        Map<String, Object> member = team == null ? null : find(req.getObjectId(), req.getItemId());
        if (member == null || !"member".equals(member.get("kind"))) return notFound(req);
        if (!currentUserId.equals(team.get("owner_id"))) return error(ERROR_UNAUTHORIZED, "not the team's owner");
        Map<String, Object> old = memberOf((String) team.get("id"), currentUserId);
        if (old != null) old.put("access_type", 200);
        member.put("access_type", 300);
        team.put("owner_id", member.get("user_id"));
        team.put("updated_time", tick());
        return ok(view(member));
    }

    private JsonResponse deleteTeam(JsonRequest req) {
        Map<String, Object> team = team(req);
        if (team == null) return notFound(req);
        if (!currentUserId.equals(team.get("owner_id"))) return error(ERROR_UNAUTHORIZED, "not the team's owner");
        if (countItems((String) team.get("id"), "member") > 1) return error(ERROR_INVALID_REQUEST, "the team has members");
        removeUserTeams((String) team.get("id"), null);
        removeTree((String) team.get("id"));
        return ok(new LinkedHashMap<String, Object>());
    }

    private JsonResponse scheduleMeet(JsonRequest req) {
        if (me(req) == null) return notFound(req);
        if (req.getDataItem("scheduled_start_time") == null || req.getDataItem("scheduled_end_time") == null) {
            return error(ERROR_INVALID_REQUEST, "scheduled_start_time and scheduled_end_time are required");
        }
        req.addDataItem("meet_key", String.valueOf(100000000L + nextId));
        JsonResponse created = createBinder(req);
        if (created.getCodeType() != ResponseCodeType.SUCCESS) return created;
        Map<String, Object> ub = nodes.get(created.getDatas().stringValueWithKey("id"));
        Map<String, Object> binder = nodes.get((String) ub.get("binder_id"));
        for (String key : Arrays.asList("scheduled_start_time", "scheduled_end_time", "agenda", "rrule",
                "auto_recording", "parent_binder_id")) {
            if (req.getDataItem(key) != null) binder.put(key, req.getDataItem(key));
        }
        return ok(view(ub));
    }

    /** The org named by the request, when the signed-in user is in it. */
    private Map<String, Object> myOrg(JsonRequest req) {
        Map<String, Object> org = find(req.getObjectId(), null);
        if (org == null || !"org".equals(org.get("kind"))) return null;
        return org.get("id").equals(nodes.get(currentUserId).get("org_id")) ? org : null;
    }

    private List<Map<String, Object>> orgMembers(String orgId) {
        List<Map<String, Object>> members = new ArrayList<>();
        for (Map<String, Object> n : nodes.values()) {
            if ("user".equals(n.get("kind")) && orgId.equals(n.get("org_id"))) members.add(n);
        }
        return members;
    }

    private static boolean matches(Map<String, Object> n, String keyword, String... keys) {
        if (isEmpty(keyword)) return true;
        String k = keyword.toLowerCase();
        for (String key : keys) {
            if (n.get(key) != null && n.get(key).toString().toLowerCase().contains(k)) return true;
        }
        return false;
    }

    private JsonResponse listOrgUnits(JsonRequest req) {
        if (find(req.getObjectId(), null) == null) return notFound(req);
        Map<String, Object> org = myOrg(req);
        if (org == null) return error(ERROR_UNAUTHORIZED, "not in this org");
        String parent = nz(str(req, "parent"));
        String keyword = str(req, "keyword");
        List<String> names = new ArrayList<>();
        for (Map<String, Object> u : orgMembers((String) org.get("id"))) {
            String division = u.get("division") == null ? "" : u.get("division").toString();
            String name = parent.isEmpty() ? division
                    : parent.equals(division) && u.get("department") != null ? u.get("department").toString() : "";
            if (!name.isEmpty() && !names.contains(name) && (isEmpty(keyword) || name.toLowerCase().contains(keyword.toLowerCase()))) {
                names.add(name);
            }
        }
        List<Object> items = new ArrayList<>();
        for (String name : names) {
            Map<String, Object> unit = new LinkedHashMap<>();
            unit.put("name", name);
            unit.put("path", parent.isEmpty() ? name : parent + "/" + name);
            items.add(new JsonResponseData(unit));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("items", items);
        return ok(out);
    }

    private JsonResponse listOrgMembers(JsonRequest req) {
        if (find(req.getObjectId(), null) == null) return notFound(req);
        Map<String, Object> org = myOrg(req);
        if (org == null) return error(ERROR_UNAUTHORIZED, "not in this org");
        String unit = nz(str(req, "unit"));
        String keyword = str(req, "keyword");
        long start = req.getDataItem("start") == null ? 0 : Long.parseLong(str(req, "start"));
        long count = req.getDataItem("count") == null ? Long.MAX_VALUE : Long.parseLong(str(req, "count"));
        List<Object> items = new ArrayList<>();
        int position = 0;
        List<Map<String, Object>> users = orgMembers((String) org.get("id"));
        int joined = users.size();
        for (Map<String, Object> n : nodes.values()) {
            if ("invitation".equals(n.get("kind")) && org.get("id").equals(n.get("object_id"))
                    && nodes.containsKey((String) n.get("user_id")) && !users.contains(nodes.get((String) n.get("user_id")))) {
                users.add(nodes.get((String) n.get("user_id")));
            }
        }
        for (int i = 0; i < users.size(); i++) {
            Map<String, Object> u = users.get(i);
            String path = nz((String) u.get("division")) + "/" + nz((String) u.get("department"));
            boolean inUnit = unit.isEmpty() || path.equals(unit) || path.startsWith(unit + "/");
            if (!inUnit || !matches(u, keyword, "first_name", "last_name", "email")) continue;
            position++;
            if (position <= start || items.size() >= count) continue;
            Map<String, Object> m = new LinkedHashMap<>(u);
            m.put("user_id", u.get("id"));
            m.put("is_pending", i >= joined);
            m.put("sequence", position);
            items.add(new JsonResponseData(m));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("items", items);
        return ok(out);
    }

    /** The user's agent named by the request once its passcode (if it has one) is given, else an error response. */
    private Object agent(JsonRequest req) {
        if (me(req) == null) return notFound(req);
        Map<String, Object> agent = find(req.getObjectId(), req.getItemId());
        if (agent == null || !"agent".equals(agent.get("kind"))) return notFound(req);
        Object passcode = agent.get("passcode");
        if (passcode != null && !passcode.toString().isEmpty() && !passcode.toString().equals(str(req, "passcode"))) {
            return error(40301, "wrong passcode");
        }
        return agent;
    }

    /** The user's agent of that name (made on its first sign-in) is online and shares these entries now. */
    @SuppressWarnings("unchecked")
    private JsonResponse agentOnline(JsonRequest req) {
        if (me(req) == null) return notFound(req);
        String name = str(req, "name");
        if (isEmpty(name)) return error(ERROR_INVALID_REQUEST, "name is required");
        Map<String, Object> agent = null;
        List<String> old = new ArrayList<>();
        for (Map<String, Object> n : nodes.values()) {
            if ("agent".equals(n.get("kind")) && currentUserId.equals(n.get("object_id")) && name.equals(n.get("name"))) agent = n;
        }
        for (Map<String, Object> n : nodes.values()) {
            if (agent != null && "entry".equals(n.get("kind")) && agent.get("id").equals(n.get("agent_id"))) old.add((String) n.get("id"));
        }
        for (String id : old) nodes.remove(id);
        if (agent == null) agent = newNode("agent", currentUserId);
        agent.put("name", name);
        agent.put("os_type", req.getDataItem("os_type"));
        agent.put("is_online", true);
        agent.put("passcode", nz(str(req, "passcode")));
        agent.put("updated_time", tick());
        Map<String, String> idByPath = new LinkedHashMap<>();
        Object entries = req.getDataItem("entries");
        for (Map<String, Object> e : entries instanceof List ? (List<Map<String, Object>>) entries : new ArrayList<Map<String, Object>>()) {
            Map<String, Object> entry = newNode("entry", currentUserId);
            for (String key : Arrays.asList("name", "type", "length", "modified_time", "path")) entry.put(key, e.get(key));
            entry.put("agent_id", agent.get("id"));
            entry.put("parent_id", nz(idByPath.get(String.valueOf(e.get("parent")))));
            idByPath.put(String.valueOf(e.get("path")), (String) entry.get("id"));
        }
        return ok(view(agent));
    }

    private JsonResponse listAgentFolder(JsonRequest req) {
        Object agent = agent(req);
        if (agent instanceof JsonResponse) return (JsonResponse) agent;
        String parent = nz(str(req, "parent_id"));
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> n : nodes.values()) {
            if ("entry".equals(n.get("kind")) && currentUserId.equals(n.get("object_id"))
                    && req.getItemId().equals(n.get("agent_id")) && parent.equals(nz((String) n.get("parent_id")))) {
                items.add(new JsonResponseData(view(n)));
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("items", items);
        return ok(out);
    }

    private JsonResponse importAgentEntry(JsonRequest req) {
        Object agent = agent(req);
        if (agent instanceof JsonResponse) return (JsonResponse) agent;
        Map<String, Object> entry = nodes.get(str(req, "entry_id"));
        if (entry == null || !"entry".equals(entry.get("kind")) || !req.getItemId().equals(entry.get("agent_id"))) {
            return error(ERROR_NOT_FOUND, "no entry " + str(req, "entry_id"));
        }
        if (entry.get("type") instanceof Number && ((Number) entry.get("type")).intValue() == 10) {
            Map<String, Object> binder = nodes.get(str(req, "binder_id"));
            if (binder == null || !"binder".equals(binder.get("kind"))) return error(ERROR_NOT_FOUND, "no binder");
            if (memberOf((String) binder.get("id"), currentUserId) == null) return error(ERROR_UNAUTHORIZED, "not a member");
            Map<String, Object> file = newNode("file", (String) binder.get("id"));
            file.put("name", entry.get("name"));
            file.put("length", entry.get("length"));
            file.put("actor_id", currentUserId);
            if (entry.get("path") != null && new File(entry.get("path").toString()).isFile()) {
                // The agent sends the file's content, which the binder keeps as the file's original and one page.
                File stored = new File(getResourceTempFolder(), System.nanoTime() + "_" + entry.get("name"));
                try {
                    java.nio.file.Files.copy(new File(entry.get("path").toString()).toPath(), stored.toPath());
                } catch (java.io.IOException e) {
                    return error(500, "the agent could not send " + entry.get("name"));
                }
                Map<String, Object> resource = newNode("resource", (String) binder.get("id"));
                resource.put("file_id", file.get("id"));
                resource.put("name", entry.get("name"));
                resource.put("path", stored.getAbsolutePath());
                file.put("resource_id", resource.get("id"));
                Map<String, Object> page = newNode("page", (String) binder.get("id"));
                page.put("file_id", file.get("id"));
                page.put("name", entry.get("name"));
                // The page's type comes from the file: an image (of its size), a video or an audio, else a document's PDF.
                java.awt.image.BufferedImage image = null;
                try {
                    image = javax.imageio.ImageIO.read(stored);
                } catch (java.io.IOException e) {
                    // not an image the server can read
                }
                String mime = String.valueOf(java.net.URLConnection.guessContentTypeFromName(stored.getName()));
                page.put("type", image != null ? 10 : mime.startsWith("video/") ? 30 : mime.startsWith("audio/") ? 40 : 50);
                page.put("width", image == null ? 0 : image.getWidth());
                page.put("height", image == null ? 0 : image.getHeight());
                page.put("background_path", stored.getAbsolutePath());
                if (mime.startsWith("video/") || mime.startsWith("audio/")) {
                    page.put("vector_path", stored.getAbsolutePath());
                }
            }
            binder.put("updated_time", tick());
            return ok(view(file));
        }
        return error(ERROR_INVALID_REQUEST, "only a file can be imported");
    }

    // model members (data4)

    private static final int STATUS_INVITED = 10;

    /** Answers the invitation requests (see the top comment), or null for another type. */
    private JsonResponse handleModel(String type, JsonRequest req) {
        switch (type) {
            case "BINDER_INVITE_MEMBER":
                return inviteBinderMember(req);
            case "USER_ACCEPT_BINDER":
            case "USER_DECLINE_BINDER":
                return answerBinderInvitation(req, "USER_ACCEPT_BINDER".equals(type));
            default:
                return null;
        }
    }

    private JsonResponse inviteBinderMember(JsonRequest req) {
        String email = str(req, "email");
        Map<String, Object> binder = find(req.getObjectId(), null);
        if (str(req, "user_id") == null && !isEmpty(email) && binder != null && "binder".equals(binder.get("kind"))
                && !userIdByEmail.containsKey(email.trim().toLowerCase())) {
            // No user holds the email: the invited member waits under it (until it signs up), and the mail goes out.
            for (Map<String, Object> n : nodes.values()) {
                if ("member".equals(n.get("kind")) && binder.get("id").equals(n.get("object_id"))
                        && email.trim().equalsIgnoreCase(String.valueOf(n.get("email")))) {
                    return error(ERROR_CONFLICT, "already invited");
                }
            }
            Map<String, Object> member = newNode("member", (String) binder.get("id"));
            member.put("email", email.trim());
            member.put("access_type", req.getDataItem("access_type") == null ? 200 : req.getDataItem("access_type"));
            member.put("status", STATUS_INVITED);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("type", req.getType());
            m.put("from", nodes.get(currentUserId).get("email"));
            m.put("to", email.trim());
            m.put("binder_id", binder.get("id"));
            outbox.add(m);
            return ok(view(member));
        }
        JsonResponse added = addMember(req);
        if (added.getCodeType() != ResponseCodeType.SUCCESS) return added;
        Map<String, Object> member = nodes.get(added.getDatas().stringValueWithKey("id"));
        member.put("status", STATUS_INVITED);
        userBinderOf((String) member.get("user_id"), req.getObjectId()).put("status", STATUS_INVITED);
        return ok(view(member));
    }

    private Map<String, Object> userBinderOf(String userId, String binderId) {
        for (Map<String, Object> n : nodes.values()) {
            if ("user_binder".equals(n.get("kind")) && userId.equals(n.get("object_id")) && binderId.equals(n.get("binder_id"))) {
                return n;
            }
        }
        return null;
    }

    private JsonResponse answerBinderInvitation(JsonRequest req, boolean accept) {
        Map<String, Object> ub = me(req) == null ? null : find(req.getObjectId(), req.getItemId());
        if (ub == null || !"user_binder".equals(ub.get("kind"))) return notFound(req);
        if (!(ub.get("status") instanceof Number) || ((Number) ub.get("status")).intValue() != STATUS_INVITED) {
            return error(ERROR_INVALID_REQUEST, "not invited");
        }
        String binderId = (String) ub.get("binder_id");
        Map<String, Object> member = memberOf(binderId, currentUserId);
        long now = tick();
        if (accept) {
            ub.put("status", 0);
            ub.put("updated_time", now);
            if (member != null) {
                member.put("status", 0);
                member.put("updated_time", now);
            }
            return ok(view(ub));
        }
        nodes.remove(ub.get("id"));
        if (member != null) nodes.remove(member.get("id"));
        if (nodes.containsKey(binderId)) nodes.get(binderId).put("updated_time", now);
        return ok(new LinkedHashMap<String, Object>());
    }

    private static Map<String, Object> plan(String name, String features, long historyMs, int integrations,
                                            long bodySize, int sessionUsers, long meetMs, int teamMembers) {
        Map<String, Object> feature = new LinkedHashMap<>();
        for (String f : ("admin_console biz_dir branding csv_import_user delete_user domain_sso identity_management "
                + "kick_user ldap_dir priority_support transfer_board_ownership usage_statistics").split(" ")) {
            feature.put(f, Arrays.asList(features.split(" ")).contains(f));
        }
        Map<String, Object> cap = new LinkedHashMap<>();
        cap.put("board_history_max", historyMs);
        cap.put("user_integrations_max", integrations);
        cap.put("client_max_body_size", bodySize);
        cap.put("session_users_max", sessionUsers);
        cap.put("meet_duration_max", meetMs);
        cap.put("team_members_max", teamMembers);
        Map<String, Object> plan = new LinkedHashMap<>();
        plan.put("name", name);
        plan.put("feature", feature);
        plan.put("plan_cap", cap);
        return plan;
    }

    /** A user's "caps": the caps of the plan that its org_type names (as the app's plan screens map them). */
    @SuppressWarnings("unchecked")
    private Map<String, Object> capsOf(Object orgType) {
        String name = "belrazo-business-single".equals(orgType) ? "individual"
                : "belrazo-business-free".equals(orgType) ? "business" : "business-pro";
        for (Map<String, Object> p : plans) {
            if (name.equals(p.get("name"))) return new LinkedHashMap<>((Map<String, Object>) p.get("plan_cap"));
        }
        return new LinkedHashMap<>();
    }

    /** Pushes that wait for each user: the feeds other members posted into the user's binders. */
    private final Map<String, List<Bundle>> pushes = new LinkedHashMap<>();

    /**
     * Counts the feed as unread for each other member of the binder, on the member's user_binder until that member
     * reads it (ENTITY_UPDATE unread_feed_count 0), and queues a push of it (a chat message: BCA, poster and text) for
     * each other member who is a user.
     */
    private void pushToMembers(Map<String, Object> binder, Map<String, Object> feed) {
        Map<String, Object> poster = nodes.get(currentUserId);
        Map<String, Object> comment = nodes.get((String) feed.get("comment_id"));
        for (Map<String, Object> n : nodes.values()) {
            String userId = (String) n.get("user_id");
            if ("member".equals(n.get("kind")) && binder.get("id").equals(n.get("object_id")) && userId != null
                    && !currentUserId.equals(userId)) {
                for (Map<String, Object> ub : nodes.values()) {
                    if ("user_binder".equals(ub.get("kind")) && userId.equals(ub.get("object_id")) && binder.get("id").equals(ub.get("binder_id"))) {
                        ub.put("unread_feed_count", ((Number) ub.get("unread_feed_count")).intValue() + 1);
                    }
                }
                Bundle push = new Bundle();
                push.putString("board_id", (String) binder.get("id"));
                push.putString("action_loc_key", "BCA");
                push.putString("arg1", poster.get("first_name") + " " + poster.get("last_name"));
                push.putString("arg2", comment == null ? "" : String.valueOf(comment.get("text")));
                if (!pushes.containsKey(userId)) pushes.put(userId, new ArrayList<Bundle>());
                pushes.get(userId).add(push);
            }
        }
    }

    /** (org id, org name) of each org invitation the user has not answered. */
    private List<String[]> orgInvitationsOf(String userId) {
        List<String[]> out = new ArrayList<>();
        for (Map<String, Object> n : nodes.values()) {
            Map<String, Object> org = nodes.get((String) n.get("object_id"));
            if ("invitation".equals(n.get("kind")) && userId.equals(n.get("user_id")) && org != null) {
                out.add(new String[] {(String) org.get("id"), (String) org.get("name")});
            }
        }
        return out;
    }

    // ---- helpers ----

    /** The node named by objectId (and itemId inside it, when given), or null. */
    private Map<String, Object> find(String objectId, String itemId) {
        if (isEmpty(objectId)) return null;
        Map<String, Object> container = nodes.get(objectId);
        if (container == null || !"".equals(container.get("object_id"))) return null;
        if (isEmpty(itemId)) return container;
        Map<String, Object> item = nodes.get(itemId);
        if (item == null || !objectId.equals(item.get("object_id"))) return null;
        return item;
    }

    /** A node's fields as answered, with the fields derived from the nodes it names. */
    private Map<String, Object> view(Map<String, Object> node) {
        Map<String, Object> out = new LinkedHashMap<>();
        String kind = (String) node.get("kind");
        if ("user_binder".equals(kind)) {
            Map<String, Object> binder = nodes.get((String) node.get("binder_id"));
            if (binder != null) {
                out.putAll(binder);
                out.put("member_count", countItems((String) binder.get("id"), "member"));
                out.put("is_owner", eq((String) node.get("object_id"), (String) binder.get("owner_id")));
            }
        } else if ("user_team".equals(kind)) {
            Map<String, Object> team = nodes.get((String) node.get("team_id"));
            if (team != null) {
                out.putAll(team);
                out.put("member_count", countItems((String) team.get("id"), "member"));
                out.put("is_owner", eq((String) node.get("object_id"), (String) team.get("owner_id")));
            }
        } else if ("member".equals(kind)) {
            Map<String, Object> user = nodes.get((String) node.get("user_id"));
            if (user != null) out.putAll(user);
        } else if ("binder".equals(kind) || "team".equals(kind)) {
            out.put("member_count", countItems((String) node.get("id"), "member"));
        } else if ("category".equals(kind)) {
            int count = 0;
            for (Map<String, Object> n : nodes.values()) {
                if ("user_binder".equals(n.get("kind")) && node.get("id").equals(n.get("category_id"))) count++;
            }
            out.put("binder_count", count);
        }
        out.putAll(node);
        if ("user_binder".equals(kind) && nodes.containsKey((String) node.get("binder_id"))) {
            Map<String, Object> binder = nodes.get((String) node.get("binder_id"));
            out.put("created_time", binder.get("created_time"));
            out.put("updated_time", binder.get("updated_time"));
        }
        return out;
    }

    private int countItems(String objectId, String kind) {
        int count = 0;
        for (Map<String, Object> n : nodes.values()) {
            if (objectId.equals(n.get("object_id")) && kind.equals(n.get("kind"))) count++;
        }
        return count;
    }

    private Map<String, Object> newNode(String kind, String objectId) {
        String id = kind.substring(0, 1).toUpperCase() + (nextId++);
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("id", id);
        n.put("object_id", objectId);
        n.put("kind", kind);
        long now = tick();
        n.put("created_time", now);
        n.put("updated_time", now);
        nodes.put(id, n);
        return n;
    }

    private void removeTree(String id) {
        List<String> children = new ArrayList<>();
        for (Map<String, Object> n : nodes.values()) {
            if (id.equals(n.get("object_id"))) children.add((String) n.get("id"));
        }
        for (String c : children) removeTree(c);
        nodes.remove(id);
    }

    /** Milliseconds, strictly increasing, so later changes always carry later times. */
    private long tick() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] d = md.digest((salt + ':' + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> idOnly(String id) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        return m;
    }

    private static JsonResponse ok(Map<String, Object> data) {
        return JsonResponse.success(new JsonResponseData(data));
    }

    private static JsonResponse notFound(JsonRequest req) {
        return error(ERROR_NOT_FOUND, "not found: " + req.getObjectId() + (isEmpty(req.getItemId()) ? "" : "/" + req.getItemId()));
    }

    private static JsonResponse error(int code, String description) {
        ResponseCodeType type;
        switch (code) {
            case ERROR_INVALID_REQUEST: type = ResponseCodeType.INVALID_REQUEST; break;
            case ERROR_UNAUTHORIZED: type = ResponseCodeType.UNAUTHORIZED; break;
            case ERROR_NOT_FOUND: type = ResponseCodeType.NOT_FOUND; break;
            case ERROR_CONFLICT: type = ResponseCodeType.CONFLICT; break;
            default: type = ResponseCodeType.SERVER_ERROR; break;
        }
        return JsonResponse.error(type, code, description);
    }

    private static String str(JsonRequest req, String key) {
        Object v = req.getDataItem(key);
        return v == null ? null : v.toString();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
