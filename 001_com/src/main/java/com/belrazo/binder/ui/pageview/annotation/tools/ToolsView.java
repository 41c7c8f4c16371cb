/*
 * View side of the tool list, receiving loaded entries.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface ToolsView extends MvpView {
    void setListItems(List<ToolEntry> items);

}
