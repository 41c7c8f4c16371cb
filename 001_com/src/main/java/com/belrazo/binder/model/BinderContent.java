/*
 * Static helpers over one binder's items, built on Requests. list fetches every item of a kind
 * with one ENTITY_LIST request and filters the result here; the entity classes, delete and the
 * member lookups all go through it. create, update and feed each send one request and return the
 * response as it comes. delete walks down from an item and removes what belongs to it before the
 * item itself, so one call can send many requests. sequence turns an id into a number used for
 * ordering.
 */
package com.belrazo.binder.model;

import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the items of a binder (feeds, pages, files, folders, to-dos, comments, ...): see MxBinderSdk.
 */
public final class BinderContent {
    private BinderContent() {
    }

    /** The binder's items of this kind whose field key equals value (all of the kind when key is null). */
    public static List<JsonResponseData> list(String binderId, String kind, String key, String value) {
        // With no item id, the request covers the whole binder. Every item of the kind comes back
        // and the key match happens below, so each call fetches the full kind.
        JsonRequest req = Requests.request("ENTITY_LIST", binderId, null);
        req.addDataItem("kind", kind);
        List<JsonResponseData> out = new ArrayList<>();
        for (JsonResponseData d : Requests.dataOf(Requests.send(req)).datasWithKey("items")) {
            // With a key set, a null value matches items whose field reads as null, since eq
            // treats two nulls as equal.
            if (key == null || eq(value, d.stringValueWithKey(key))) {
                out.add(d);
            }
        }
        return out;
    }

    /**
     * Collects the "id" field of each item, keeping the order of the input list.
     */
    public static List<String> ids(List<JsonResponseData> items) {
        List<String> ids = new ArrayList<>();
        for (JsonResponseData d : items) {
            ids.add(d.stringValueWithKey("id"));
        }
        return ids;
    }

    public static JsonResponse create(String binderId, String kind, Map<String, Object> fields) {
        JsonRequest req = Requests.request("BINDER_CREATE_CONTENT", binderId, null);
        req.addDataItem("kind", kind);
        // Each entry of fields goes into the request as its own data item, next to "kind".
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            req.addDataItem(e.getKey(), e.getValue());
        }
        return Requests.send(req);
    }

    public static JsonResponse update(String binderId, String itemId, String key, Object value) {
        JsonRequest req = Requests.request("ENTITY_UPDATE", binderId, itemId);
        req.addDataItem(key, value);
        return Requests.send(req);
    }

    /** Deletes the item and the items that belong to it (a file's pages, a folder's files). */
    public static JsonResponse delete(String binderId, String itemId) {
        JsonRequest query = Requests.request("ENTITY_QUERY", binderId, itemId);
        JsonResponse found = Requests.send(query);
        // If the query fails, its response is returned and nothing is deleted.
        if (!Requests.isSuccess(found)) {
            return found;
        }
        String kind = found.getDatas().stringValueWithKey("kind");
        // For a file, each of its pages is deleted through this same method, so the pages'
        // comments and elements go too.
        if ("file".equals(kind)) {
            for (JsonResponseData d : list(binderId, "page", "file_id", itemId)) {
                delete(binderId, d.stringValueWithKey("id"));
            }
        } else if ("folder".equals(kind)) {
            for (JsonResponseData d : list(binderId, "file", "folder_id", itemId)) {
                delete(binderId, d.stringValueWithKey("id"));
            }
            for (JsonResponseData d : list(binderId, "folder", "folder_id", itemId)) {
                delete(binderId, d.stringValueWithKey("id"));
            }
        }
        for (String k : new String[]{"comment", "element"}) {
            String key = "page".equals(kind) ? "page_id" : "todo".equals(kind) ? "todo_id" : null;
            if (key != null) {
                for (JsonResponseData d : list(binderId, k, key, itemId)) {
                    Requests.send(Requests.request("ENTITY_DELETE", binderId, d.stringValueWithKey("id")));
                }
            }
        }
        // The item itself is deleted last, and its response is what the caller gets.
        return Requests.send(Requests.request("ENTITY_DELETE", binderId, itemId));
    }

    /** Adds a feed of this type to the binder; fields name the items it tells of. */
    public static JsonResponse feed(String binderId, int type, Map<String, Object> fields) {
        // Writes "type" into the caller's map. The map must accept puts, and it keeps the entry
        // after the call.
        fields.put("type", type);
        return create(binderId, "feed", fields);
    }

    /** The id of the signed-in user's member entry in the binder, or "". */
    public static String myMemberId(String binderId) {
        // Returns the first match; with no match the loop body never runs.
        String me = SdkFactory.getBinderSdk().getUserId();
        for (JsonResponseData d : list(binderId, "member", "user_id", me)) {
            return d.stringValueWithKey("id");
        }
        return "";
    }

    public static String memberIdOfUser(String binderId, String userId) {
        // Without this guard, a null id passed to list would match members that have no user_id.
        if (userId == null || userId.isEmpty()) {
            return "";
        }
        for (JsonResponseData d : list(binderId, "member", "user_id", userId)) {
            return d.stringValueWithKey("id");
        }
        return "";
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** An item's sequence: the number in its id, which grows with each item the server makes. */
    public static long sequence(String id) {
        if (id == null) {
            return 0;
        }
        // Keeps only the digits, in order: "p12x34" gives 1234. A null id or an id with no digits
        // gives 0, and more digits than a long holds make parseLong throw.
        StringBuilder digits = new StringBuilder();
        for (char c : id.toCharArray()) {
            if (Character.isDigit(c)) {
                digits.append(c);
            }
        }
        return digits.length() == 0 ? 0 : Long.parseLong(digits.toString());
    }
}
