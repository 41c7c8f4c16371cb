/*
 * Turns each directory call into one request for the current org and sends it with Requests.send.
 * When Requests.failed lets the response through, it maps the "items" list to entities and hands
 * them to the callback before returning. Unit listing and unit search share unitsRequest and
 * units, and member listing is member search with no keyword. The org id is read from the profile
 * singleton at every call, so no state is kept between calls.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.Requests;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.BizGroupUnit;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BizGroupInteractorImpl implements BizGroupInteractor {

    @Override
    public void retrieveRootGroupUnits(Callback<Collection<BizGroupUnit>> callback) {
        // Sends parent "" and no keyword, the same request that searchGroupUnits(null, null)
        // sends.
        JsonResponse response = Requests.send(unitsRequest(null, null));
        if (!Requests.failed(response, callback) && callback != null) {
            callback.onCompleted(units(response));
        }
    }

    @Override
    public void retrieveGroupMembers(BizGroupUnit unit, int start, int count, Callback<List<BizGroupMember>> callback) {
        searchGroupMembers(unit, null, start, count, callback);
    }

    @Override
    public void searchGroupMembers(BizGroupUnit unit, String keywords, int start, int count,
                                   Callback<List<BizGroupMember>> callback) {
        JsonRequest req = Requests.request("ORG_LIST_MEMBERS", orgId(), null);
        // A null unit is sent as an empty path, which asks for the whole org.
        req.addDataItem("unit", unit == null ? "" : unit.getPath());
        // The keyword item is left out when null, so retrieveGroupMembers sends no filter; an
        // empty string is still sent.
        if (keywords != null) {
            req.addDataItem("keyword", keywords);
        }
        // start and count go out unchecked; searchBusinessContacts passes Integer.MAX_VALUE as
        // count.
        req.addDataItem("start", start);
        req.addDataItem("count", count);
        JsonResponse response = Requests.send(req);
        if (Requests.failed(response, callback)) {
            return;
        }
        List<BizGroupMember> members = new ArrayList<>();
        for (JsonResponseData d : response.getDatas().datasWithKey("items")) {
            members.add(new BizGroupMember(d.stringValueWithKey("user_id"), d.longValueWithKey("sequence"),
                    d.booleanValueWithKey("is_pending")));
        }
        if (callback != null) {
            callback.onCompleted(members);
        }
    }

    @Override
    public void searchGroupUnits(BizGroupUnit unit, String keywords, Callback<List<BizGroupUnit>> callback) {
        JsonResponse response = Requests.send(unitsRequest(unit, keywords));
        if (!Requests.failed(response, callback) && callback != null) {
            callback.onCompleted(units(response));
        }
    }

    private static JsonRequest unitsRequest(BizGroupUnit parent, String keywords) {
        JsonRequest req = Requests.request("ORG_LIST_UNITS", orgId(), null);
        req.addDataItem("parent", parent == null ? "" : parent.getPath());
        if (keywords != null) {
            req.addDataItem("keyword", keywords);
        }
        return req;
    }

    private static List<BizGroupUnit> units(JsonResponse response) {
        List<BizGroupUnit> units = new ArrayList<>();
        for (JsonResponseData d : response.getDatas().datasWithKey("items")) {
            // Each unit takes the org id anew, together with the server's path for the item.
            units.add(new BizGroupUnit(orgId(), d.stringValueWithKey("path")));
        }
        return units;
    }

    private static String orgId() {
        return MyProfileInteractorImpl.getInstance().getOrgId();
    }
}
