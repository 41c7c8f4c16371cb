package com.belrazo.binder.ui.widget.uitableview.listener;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

/**
 * The returned value decides whether the header long press is consumed.
 */
public interface OnHeaderLongClickListener {

    /**
     * Callback method to be invoked when a header has been long clicked on the {@link UITableView}
     * @param indexPath
     * @return true if the callback consumed the long click , false otherwise
     */
	boolean onHeaderLongClick(IndexPath indexPath);
}
