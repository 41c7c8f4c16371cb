/*
 * Binder, team and contact searches fetch every item of one kind under the user with a single
 * ENTITY_LIST. They then filter on the client with BinderSearchInteractorImpl.holds against the
 * lowercased keyword. Binder search also runs a full search inside each binder whose name doesn't
 * match, so its cost grows with the number of binders, and it applies offset and count only after
 * filtering. Org member search is left to the server through BizGroupInteractorImpl.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.Requests;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GlobalSearchInteractorImpl implements GlobalSearchInteractor {

    /**
     * All items of the kind under the user's id, with no paging items sent.
     */
    private static JsonResponse listMine(String kind) {
        JsonRequest req = Requests.request("ENTITY_LIST", SdkFactory.getBinderSdk().getUserId(), null);
        req.addDataItem("kind", kind);
        return Requests.send(req);
    }

    @Override
    public void searchBinders(String keyword, int offset, int count, Callback<List<UserBinder>> callback) {
        JsonResponse response = listMine("user_binder");
        if (Requests.failed(response, callback)) return;
        // Locale.ROOT keeps the lowercasing the same under every device locale, as with the
        // Turkish dotted I.
        String key = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
        List<UserBinder> found = new ArrayList<>();
        for (JsonResponseData d : response.getDatas().datasWithKey("items")) {
            // || stops at a name match, so the inner search runs only for binders whose name
            // misses; it gets the keyword as given, not lowercased.
            if (BinderSearchInteractorImpl.holds(d.stringValueWithKey("name"), key)
                    || holdsInside(keyword, d.stringValueWithKey("binder_id"))) {
                // Built from the item's own id, not its binder_id.
                found.add(new UserBinder(SdkFactory.getBinderSdk().getUserId(), d.stringValueWithKey("id")));
            }
        }
        // Clamps the start: offset -5 gives 0, and offset 50 over 10 matches gives 10, an empty
        // page.
        int from = Math.min(Math.max(offset, 0), found.size());
        // A count of 0 or less takes the rest: with 10 matches and offset 3, count 4 gives items 3
        // to 6 and count 0 gives items 3 to 9.
        int to = count <= 0 ? found.size() : Math.min(found.size(), from + count);
        // Copied so the result isn't a view of the working list.
        if (callback != null) callback.onCompleted(new ArrayList<>(found.subList(from, to)));
    }

    /** A chat message, page or to-do of the binder holds the keyword. */
    private static boolean holdsInside(String keyword, String binderId) {
        // An array lets the anonymous callback set the flag; it is read as soon as search returns,
        // so only a success reported during the call counts.
        final boolean[] found = {false};
        new BinderSearchInteractorImpl().search(keyword, new BinderObject(binderId), new BinderSearchInteractor.OnSearchCallback() {
            @Override
            public void onSearchRequestSuccess(List<BinderFeed> feeds, List<BinderPage> pages, List<BinderTodo> todos, String keyword) {
                found[0] = !feeds.isEmpty() || !pages.isEmpty() || !todos.isEmpty();
            }

            @Override
            public void onSearchRequestFailed(int errorCode, String message) {
            }
        });
        return found[0];
    }

    @Override
    public void searchTeams(String keyword, Callback<List<UserTeam>> callback) {
        JsonResponse response = listMine("user_team");
        if (Requests.failed(response, callback)) return;
        String key = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
        List<UserTeam> found = new ArrayList<>();
        for (JsonResponseData d : response.getDatas().datasWithKey("items")) {
            if (BinderSearchInteractorImpl.holds(d.stringValueWithKey("name"), key)) {
                UserTeam t = new UserTeam();
                t.setObjectId(SdkFactory.getBinderSdk().getUserId());
                t.setId(d.stringValueWithKey("id"));
                found.add(t);
            }
        }
        if (callback != null) callback.onCompleted(found);
    }

    @Override
    public void searchContacts(String keyword, Callback<List<UserContact>> callback) {
        JsonResponse response = listMine("contact");
        if (Requests.failed(response, callback)) return;
        String key = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
        List<UserContact> found = new ArrayList<>();
        for (JsonResponseData d : response.getDatas().datasWithKey("items")) {
            if (BinderSearchInteractorImpl.holds(d.stringValueWithKey("first_name"), key)
                    || BinderSearchInteractorImpl.holds(d.stringValueWithKey("last_name"), key)
                    || BinderSearchInteractorImpl.holds(d.stringValueWithKey("email"), key)) {
                found.add(new UserContact(SdkFactory.getBinderSdk().getUserId(), d.stringValueWithKey("id")));
            }
        }
        if (callback != null) callback.onCompleted(found);
    }

    @Override
    public void searchBusinessContacts(String keyword, Callback<List<BizGroupMember>> callback) {
        // Unlike the other searches, an empty keyword answers an empty list without sending any
        // request.
        if (keyword == null || keyword.isEmpty()) {
            if (callback != null) callback.onCompleted(new ArrayList<BizGroupMember>());
            return;
        }
        // Searches the whole org from the first member, with no upper count.
        new BizGroupInteractorImpl().searchGroupMembers(null, keyword, 0, Integer.MAX_VALUE, callback);
    }
}
