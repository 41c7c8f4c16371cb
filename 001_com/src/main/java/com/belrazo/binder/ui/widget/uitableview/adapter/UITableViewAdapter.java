/*
 * Turns a subclass's grouped data into the flat positions a list needs. getTotalCount and
 * indexPathAt walk the groups in order, counting one header place plus numberOfRows(g) row places
 * per group. getViewAt uses indexPathAt to choose between the header hooks and the row hooks, and
 * passes a reusable view only when its kind fits. The DataSetObservable lets a table register for
 * notifyDataSetChanged, which a subclass calls after its counts change. numberOfGroups and
 * numberOfRows are asked again on every lookup, so their answers must stay consistent from one
 * change to its notification.
 */
package com.belrazo.binder.ui.widget.uitableview.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.model.UITableCellItem;
import com.belrazo.binder.ui.widget.uitableview.model.UITableHeaderItem;
import com.belrazo.binder.ui.widget.uitableview.view.UITableCellView;
import com.belrazo.binder.ui.widget.uitableview.view.UITableHeaderView;

/**
 * Data source of a grouped table. Subclasses say how many groups and rows there are and make the
 * item and view of each header and row. The table lays the groups out one after another, each as
 * its header followed by its rows; getViewAt builds the view of such a flat position.
 */
public abstract class UITableViewAdapter<T extends UITableCellView> {
    /**
     * Holds the observers that notifyDataSetChanged wakes; UITableView registers one here when it
     * is given this adapter.
     */
    private final DataSetObservable observable = new DataSetObservable();

    public abstract int numberOfGroups();

    public abstract int numberOfRows(int group);

    public abstract UITableHeaderItem headerItemForGroup(Context context, IndexPath indexPath);

    public abstract UITableCellItem cellItemForRow(Context context, IndexPath indexPath);

    public abstract UITableHeaderView headerViewForGroup(Context context, IndexPath indexPath,
            UITableHeaderItem item, UITableHeaderView convertView);

    public abstract T cellViewForRow(Context context, IndexPath indexPath, UITableCellItem item,
            T convertView);

    /**
     * The id given to the path, or -1 for no path.
     */
    public int getItemId(IndexPath indexPath) {
        return indexPath == null ? -1 : indexPath.getId();
    }

    /**
     * Headers and rows of all groups.
     */
    public int getTotalCount() {
        int count = 0;
        int groups = numberOfGroups();
        for (int g = 0; g < groups; g++) {
            // Example: groups of 2 and 3 rows give (1+2)+(1+3) = 7 places, and no groups give 0.
            count += 1 + numberOfRows(g);
        }
        return count;
    }

    /**
     * The path of a flat position, a header path (row -1) for the first place of each group; null
     * past the end.
     */
    public IndexPath indexPathAt(int position) {
        int groups = numberOfGroups();
        int start = 0;
        for (int g = 0; g < groups; g++) {
            int rows = numberOfRows(g);
            // Group g covers start to start+rows. With rows 2 and 3, position 4 fails group 0 (4 <
            // 3 is false), so start becomes 3, and group 1 holds it as row 4-3-1 = 0. Position 3
            // gives row -1, the header of group 1.
            if (position < start + 1 + rows) {
                return new IndexPath(position, g, position - start - 1, groups, rows);
            }
            start += 1 + rows;
        }
        return null;
    }

    /**
     * Builds or rebinds the view of a flat position. A convert view of the wrong kind is not used.
     */
    @SuppressWarnings("unchecked")
    public View getViewAt(Context context, int position, View convertView) {
        IndexPath indexPath = indexPathAt(position);
        if (indexPath == null) {
            return null;
        }
        if (indexPath.isHeader()) {
            UITableHeaderView header = convertView instanceof UITableHeaderView ? (UITableHeaderView) convertView : null;
            // The reused view gets its new path before the item and view hooks run, so they see
            // the place it is being bound to.
            if (header != null) {
                header.setIndexPath(indexPath);
            }
            UITableHeaderItem item = headerItemForGroup(context, indexPath);
            return headerViewForGroup(context, indexPath, item, header);
        }
        // Only a UITableCellView is reused here; any other kind of view passes as null, and the
        // subclass must build a fresh one.
        T cell = convertView instanceof UITableCellView ? (T) convertView : null;
        if (cell != null) {
            cell.setIndexPath(indexPath);
        }
        UITableCellItem item = cellItemForRow(context, indexPath);
        return cellViewForRow(context, indexPath, item, cell);
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }
}
