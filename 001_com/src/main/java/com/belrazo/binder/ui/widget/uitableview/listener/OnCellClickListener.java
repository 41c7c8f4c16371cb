package com.belrazo.binder.ui.widget.uitableview.listener;

import android.view.View;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

/**
 * Receives the tapped cell view along with its IndexPath.
 */
public interface OnCellClickListener {
    /**
     * Callback method to be invoked when a cell has been clicked on the {@link UITableView}
     * @param view
     * @param indexPath
     */
	void onCellClick(View view, IndexPath indexPath);
}
