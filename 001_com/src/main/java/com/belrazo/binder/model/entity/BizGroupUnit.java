/*
 * Represents a directory unit by its slash-separated path and lists units with an ORG_LIST_UNITS
 * request. getSubUnits passes its own path as the parent, so walking down the tree takes repeated
 * calls.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.Requests;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;

/**
 * A unit of the org directory (object id = org id, item id = its path: a division, or division/department).
 */
public class BizGroupUnit extends EntityBase {

    public BizGroupUnit() {
    }

    public BizGroupUnit(String orgId, String path) {
        super(orgId, path);
    }

    public String getPath() {
        return mId;
    }

    public String getName() {
        if (mId == null) {
            return "";
        }
        // The last segment is the name: "Sales/West" gives "West", and a path with no slash, such
        // as "Sales", is its own name.
        int slash = mId.lastIndexOf('/');
        return slash < 0 ? mId : mId.substring(slash + 1);
    }

    /** The units under this one, as the org's members are filed now. */
    public List<BizGroupUnit> getSubUnits() {
        return listUnits(mObjectId, mId, null);
    }

    /** The units under parent ("" or null: the top units) whose names hold the keyword (null: all). */
    public static List<BizGroupUnit> listUnits(String orgId, String parent, String keyword) {
        JsonRequest req = Requests.request("ORG_LIST_UNITS", orgId, null);
        // A null parent is sent as "", which asks for the top units; the keyword is sent only when
        // given, so null means no filter.
        req.addDataItem("parent", parent == null ? "" : parent);
        if (keyword != null) {
            req.addDataItem("keyword", keyword);
        }
        List<BizGroupUnit> units = new ArrayList<>();
        for (JsonResponseData d : Requests.dataOf(Requests.send(req)).datasWithKey("items")) {
            units.add(new BizGroupUnit(orgId, d.stringValueWithKey("path")));
        }
        return units;
    }
}
