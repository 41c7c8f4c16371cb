/*
 * Both public search overloads reduce to a binder id and share one private search. It first
 * queries the binder, so an unknown id fails before any listing, then lists feeds, pages and
 * to-dos and filters each with holds. Matching is done locally after lowercasing with Locale.ROOT,
 * and all three lists are complete before the single success callback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.BinderContent;
import com.belrazo.binder.model.Requests;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds, case-insensitively, the chat messages, pages and to-dos of a binder whose text holds the keyword.
 */
public class BinderSearchInteractorImpl implements BinderSearchInteractor {

    @Override
    public void search(String keyword, UserBinder binder, OnSearchCallback callback) {
        search(keyword, binder == null ? null : binder.getBinderId(), callback);
    }

    @Override
    public void search(String keyword, BinderObject binder, OnSearchCallback callback) {
        search(keyword, binder == null ? null : binder.getObjectId(), callback);
    }

    private void search(String keyword, String binderId, OnSearchCallback callback) {
        JsonResponse response = Requests.send(Requests.request("ENTITY_QUERY", binderId, null));
        if (!Requests.isSuccess(response)) {
            if (callback != null) callback.onSearchRequestFailed(response.getErrorCode(), response.getErrorDescription());
            return;
        }
        // A null keyword becomes empty, and holds never matches an empty key, so a null or empty
        // search succeeds with three empty lists.
        String key = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
        List<BinderFeed> feeds = new ArrayList<>();
        for (JsonResponseData d : BinderContent.list(binderId, "feed", null, null)) {
            String commentId = d.stringValueWithKey("comment_id");
            // Only feeds that have a comment and type 102 are searched, and each costs one more
            // query to fetch the comment text; for example, 20 such feeds mean 20 extra queries.
            if (commentId == null || commentId.isEmpty() || d.intValueWithKey("type") != 102) continue;
            JsonResponseData c = Requests.dataOf(Requests.send(Requests.request("ENTITY_QUERY", binderId, commentId)));
            if (holds(c.stringValueWithKey("text"), key)) feeds.add(new BinderFeed(binderId, d.stringValueWithKey("id")));
        }
        List<BinderPage> pages = new ArrayList<>();
        for (JsonResponseData d : BinderContent.list(binderId, "page", null, null)) {
            if (holds(d.stringValueWithKey("name"), key)) pages.add(new BinderPage(binderId, d.stringValueWithKey("id")));
        }
        List<BinderTodo> todos = new ArrayList<>();
        for (JsonResponseData d : BinderContent.list(binderId, "todo", null, null)) {
            // A to-do matches on either its name or its note.
            if (holds(d.stringValueWithKey("name"), key) || holds(d.stringValueWithKey("note"), key)) {
                todos.add(new BinderTodo(binderId, d.stringValueWithKey("id")));
            }
        }
        // The keyword is passed back as given, not in its lowercased form.
        if (callback != null) callback.onSearchRequestSuccess(feeds, pages, todos, keyword);
    }

    static boolean holds(String text, String lowerKey) {
        // For example, text "Plan Review" with key "review" matches, while a null text never
        // matches.
        return text != null && !lowerKey.isEmpty() && text.toLowerCase(Locale.ROOT).contains(lowerKey);
    }
}
