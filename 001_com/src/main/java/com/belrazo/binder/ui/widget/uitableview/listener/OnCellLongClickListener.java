package com.belrazo.binder.ui.widget.uitableview.listener;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

/**
 * Gets only the IndexPath, not the view. Returning true consumes the press.
 */
public interface OnCellLongClickListener {
    /**
     * Callback method to be invoked when a cell has been long clicked on the {@link UITableView}
     * @param indexPath
     * @return true if the callback consumed the long click , false otherwise
     */
	boolean onCellLongClick(IndexPath indexPath);
}
