package com.belrazo.binder.ui.widget.uitableview.listener;

import android.view.View;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

/**
 * Public click callback for the accessory. Unlike the internal listener, it has no long-click
 * method.
 */
public interface OnCellAccessoryClickListener {
    /**
     * Callback method to be invoked when cell's accessory is pressed on the {@link UITableView}
     * @param view
     * @param indexPath
     */
	void onCellAccessoryClick(View view, IndexPath indexPath);
}
