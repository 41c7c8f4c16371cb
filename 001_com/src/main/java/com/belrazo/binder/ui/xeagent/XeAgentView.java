/*
 * Callbacks the presenter uses to update the agent screen: one full list load, incremental adds,
 * updates and deletes, and the share-link hand-off.
 */
package com.belrazo.binder.ui.xeagent;

import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface XeAgentView extends MvpView {
    void onShareDownloadLink(String link);
    void setListItems(List<XeAgent> agents);
    void notifyItemsAdded(List<XeAgent> agents);
    void notifyItemsUpdated(List<XeAgent> agents);
    void notifyItemsDeleted(List<XeAgent> agents);
}
