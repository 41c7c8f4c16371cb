/*
 * Carries out the agent requests for the user given to init; each request is sent and answered
 * before the method returns. Listing a folder goes through the agent's own listRequest. Success is
 * reported with the same agent or entry object, and the entries are read from that object
 * afterwards. Passcodes are stored on the XeAgent objects themselves. protectedAgents remembers
 * which agents got one, so cleanup can take them all off again.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.Requests;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;

public class XeAgentInteractorImpl implements XeAgentInteractor {
    private UserObject user;
    private OnXeAgentCallback agentCallback;
    /**
     * Each agent given a passcode, held once. Duplicates are kept out with contains, which relies
     * on XeAgent's equals.
     */
    private final List<XeAgent> protectedAgents = new ArrayList<>();

    @Override
    public void init(UserObject user, OnXeAgentCallback callback) {
        this.user = user;
        this.agentCallback = callback;
    }

    @Override
    public void retrieveAgents(Callback<List<XeAgent>> callback) {
        // init must have set user first, because its id names the owner of the list.
        JsonRequest req = Requests.request("ENTITY_LIST", user.getUserId(), null);
        req.addDataItem("kind", "agent");
        JsonResponse response = Requests.send(req);
        if (Requests.failed(response, callback)) {
            return;
        }
        List<XeAgent> agents = new ArrayList<>();
        for (JsonResponseData d : response.getDatas().datasWithKey("items")) {
            // Each agent is built from the user's id and the item's id only.
            agents.add(new XeAgent(user.getUserId(), d.stringValueWithKey("id")));
        }
        if (callback != null) {
            callback.onCompleted(agents);
        }
    }

    @Override
    public String getAgentDownloadLink() {
        // A missing url becomes an empty string, so callers never get null from this method.
        String url = Requests.dataOf(Requests.send(Requests.request("SERVER_DOMAIN_URL", null, null)))
                .stringValueWithKey("url");
        return url == null ? "" : url;
    }

    @Override
    public void listAgentRootFolder(XeAgent agent, OnListAgentRootFolderCallback callback) {
        // An empty id asks listRequest for the agent's top level. The request is sent even when
        // callback is null.
        JsonResponse response = Requests.send(agent.listRequest(""));
        if (callback == null) {
            return;
        }
        if (Requests.isSuccess(response)) {
            callback.onListAgentRootFolderRequestSuccess(agent);
        } else {
            callback.onListAgentRootFolderRequestFailed(response.getErrorCode(), response.getErrorDescription());
        }
    }

    @Override
    public void listFolder(Entry entry, OnListFolderCallback callback) {
        // The entry's own agent builds the request from the entry's id, so the entry must carry
        // its agent.
        JsonResponse response = Requests.send(entry.getAgent().listRequest(entry.getId()));
        if (callback == null) {
            return;
        }
        if (Requests.isSuccess(response)) {
            callback.onListFolderRequestSuccess(entry);
        } else {
            callback.onListFolderRequestFailed(response.getErrorCode(), response.getErrorDescription());
        }
    }

    @Override
    public void importEntryTo(XeAgent agent, Entry entry, String binderId, Callback<Void> callback) {
        JsonRequest req = Requests.request("AGENT_IMPORT_ENTRY", agent.getObjectId(), agent.getId());
        req.addDataItem("entry_id", entry.getId());
        req.addDataItem("binder_id", binderId);
        // The passcode is added only while one is set on the agent, for example after setPasscode;
        // an agent cleared by clearPasscode or cleanup sends none.
        if (agent.getPasscode() != null) {
            req.addDataItem("passcode", agent.getPasscode());
        }
        JsonResponse response = Requests.send(req);
        // Success is reported with null, the only Void value; on failure Requests.failed has
        // already been given the callback.
        if (!Requests.failed(response, callback) && callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void setPasscode(XeAgent agent, String passcode) {
        agent.setPasscode(passcode);
        if (!protectedAgents.contains(agent)) {
            protectedAgents.add(agent);
        }
    }

    @Override
    public void clearPasscode(XeAgent agent) {
        agent.setPasscode(null);
        // Removing an agent that never got a passcode changes nothing.
        protectedAgents.remove(agent);
    }

    @Override
    public void cleanup() {
        // Every remembered agent loses its passcode before the list is emptied, so no XeAgent
        // keeps one after cleanup.
        for (XeAgent agent : protectedAgents) {
            agent.setPasscode(null);
        }
        protectedAgents.clear();
        agentCallback = null;
    }
}
