/*
 * Contract for a user's desktop agents: listing them, browsing the folders on an agent, importing
 * a file from one into a binder, and holding the passcode of a protected agent. init must come
 * first with the user. cleanup forgets every passcode set and the callback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.XeAgent;

import java.util.List;

/**
 * The desktop agents of a user and the files on them.
 */
public interface XeAgentInteractor extends Interactor {

    interface OnXeAgentCallback {
        void onAgentsCreated(List<XeAgent> agents);

        void onAgentsUpdated(List<XeAgent> agents);

        void onAgentsDeleted(List<XeAgent> agents);
    }

    interface OnListAgentRootFolderCallback {
        /** The agent's getEntries now answers its top entries. */
        void onListAgentRootFolderRequestSuccess(XeAgent agent);

        /**
         * errorCode and message are taken from the failed response.
         */
        void onListAgentRootFolderRequestFailed(int errorCode, String message);
    }

    interface OnListFolderCallback {
        /** The entry's getEntries now answers what it holds. */
        void onListFolderRequestSuccess(Entry entry);

        void onListFolderRequestFailed(int errorCode, String message);
    }

    /** callback may be null. */
    void init(UserObject user, OnXeAgentCallback callback);

    void retrieveAgents(Callback<List<XeAgent>> callback);

    /**
     * The download address for the agent as the server gives it, or an empty string when it gives
     * none.
     */
    String getAgentDownloadLink();

    void listAgentRootFolder(XeAgent agent, OnListAgentRootFolderCallback callback);

    void listFolder(Entry entry, OnListFolderCallback callback);

    /** Copies a file on the agent into the binder. */
    void importEntryTo(XeAgent agent, Entry entry, String binderId, Callback<Void> callback);

    /** The passcode of a protected agent, sent with the requests that read it. */
    void setPasscode(XeAgent agent, String passcode);

    /**
     * Takes the passcode off, so later requests for that agent are sent without one.
     */
    void clearPasscode(XeAgent agent);

    void cleanup();
}
