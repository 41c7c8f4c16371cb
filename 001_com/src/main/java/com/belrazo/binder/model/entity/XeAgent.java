/*
 * Reads a desktop agent's fields and lists its folders by sending AGENT_LIST_FOLDER with the user
 * id and the agent id, turning each returned item id into an Entry bound to this agent. The
 * passcode given to setPasscode is kept only in memory and goes into every list request built
 * afterwards. It must therefore be set before a protected agent is listed.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.Requests;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;

/**
 * A desktop agent of the user (object id = user id, item id = agent id). The passcode the user gave for
 * a protected agent goes with the requests that read its files.
 */
public class XeAgent extends EntityBase {
    /**
     * Null until setPasscode is called; while it is null, list requests go out without a passcode
     * item.
     */
    private String mPasscode;

    public XeAgent() {
    }

    public XeAgent(String userId, String agentId) {
        super(userId, agentId);
    }

    public String getAgentId() {
        return mId;
    }

    public String getName() {
        return getString("name");
    }

    public int getOsType() {
        return getInt("os_type");
    }

    public boolean isOnline() {
        return getBoolean("is_online");
    }

    public boolean isPasswordProtected() {
        // This is judged by the server's passcode field, not by mPasscode, so it stays true after
        // the user's passcode has been set.
        return !getString("passcode").isEmpty();
    }

    public void setPasscode(String passcode) {
        this.mPasscode = passcode;
    }

    public String getPasscode() {
        return mPasscode;
    }

    /** The entries at the agent's top (empty when they cannot be read). */
    public List<Entry> getEntries() {
        return listFolder("");
    }

    /** The entries in the folder whose id is parentId ("" the top); empty when they cannot be read. */
    List<Entry> listFolder(String parentId) {
        List<Entry> entries = new ArrayList<>();
        for (JsonResponseData d : Requests.dataOf(Requests.send(listRequest(parentId))).datasWithKey("items")) {
            entries.add(new Entry(this, d.stringValueWithKey("id")));
        }
        return entries;
    }

    /** The request that lists the folder whose id is parentId ("" the top). */
    public JsonRequest listRequest(String parentId) {
        JsonRequest req = Requests.request("AGENT_LIST_FOLDER", mObjectId, mId);
        // A null parent is sent as "", so it lists the top, the same as getEntries.
        req.addDataItem("parent_id", parentId == null ? "" : parentId);
        if (mPasscode != null) {
            req.addDataItem("passcode", mPasscode);
        }
        return req;
    }
}
