package com.belrazo.binder.ui.widget.uitableview.adapter;

import android.view.View;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

/**
 * Accessory callbacks set by the table itself, apart from the caller's listeners. A cell forwards
 * them only if its accessory view exists when the listener is set.
 */
public interface UITableViewInternalAccessoryListener {
    /**
     * Callback method to be invoked when cell's accessory is pressed on the {@link UITableView} which is trigger by internal. Only works when
     * cell view implement {@link UITableItemView#setInternalAccessoryListener(UITableViewInternalAccessoryListener)} and this callback has set.
     * @param view
     * @param indexPath
     */
    void onCellAccessoryClick(View view, IndexPath indexPath);

    /**
     * Callback method to be invoked when cell's accessory is pressed on the {@link UITableView} which is trigger by internal. Only works when
     * cell view implement {@link UITableItemView#setInternalAccessoryListener(UITableViewInternalAccessoryListener)} and this callback has set.
     * @param view
     * @param indexPath
     * @return true if the callback consumed the long click, false otherwise
     */
    boolean onCellAccessoryLongClick(View view, IndexPath indexPath);
}
