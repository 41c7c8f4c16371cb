package com.belrazo.binder.ui.widget.uitableview.listener;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

/**
 * Header taps report only the header's IndexPath, with no view.
 */
public interface OnHeaderClickListener {

    /**
     * Callback method to be invoked when a header has been clicked on the {@link UITableView}
     * @param indexPath
     */
	void onHeaderClick(IndexPath indexPath);
}
