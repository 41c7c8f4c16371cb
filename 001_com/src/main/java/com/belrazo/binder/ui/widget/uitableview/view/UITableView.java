/*
 * ListView that shows a UITableViewAdapter through the inner RowsAdapter, which maps each list
 * position to the table adapter's flat positions. setAdapter moves the DataSetObserver from the
 * old table adapter to the new one, so a change notified on the table adapter reaches RowsAdapter
 * and the list redraws. RowsAdapter reports two view types, so headers and rows are recycled in
 * separate pools, and it hands the cell click listener to every row view it returns.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.belrazo.binder.ui.widget.uitableview.adapter.UITableViewAdapter;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

/**
 * Scrolling grouped table. Rows come from a {@link UITableViewAdapter}, headers and rows are
 * recycled separately, and taps on rows go to the cell click listener.
 */
public class UITableView extends ListView {
    private UITableViewAdapter<?> tableAdapter;
    private OnCellClickListener onCellClickListener;
    private final RowsAdapter rowsAdapter = new RowsAdapter();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rowsAdapter.notifyDataSetChanged();
        }
    };

    public UITableView(Context context) {
        super(context);
        init();
    }

    public UITableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UITableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The rows paint their own backgrounds, so the list's dividers are turned off.
        setDivider(null);
        setDividerHeight(0);
    }

    public void setAdapter(UITableViewAdapter<?> adapter) {
        // Unregistering the old adapter stops its later changes from refreshing this list.
        if (tableAdapter != null) {
            tableAdapter.unregisterDataSetObserver(observer);
        }
        tableAdapter = adapter;
        if (tableAdapter != null) {
            tableAdapter.registerDataSetObserver(observer);
        }
        // The list always gets the same RowsAdapter; with a null table adapter it shows nothing,
        // because getCount gives 0.
        super.setAdapter(rowsAdapter);
    }

    public void setOnCellClickListener(OnCellClickListener listener) {
        this.onCellClickListener = listener;
        // Rebinding the shown rows makes getView pass the new listener to them.
        rowsAdapter.notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        rowsAdapter.notifyDataSetChanged();
    }

    private class RowsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tableAdapter == null ? 0 : tableAdapter.getTotalCount();
        }

        @Override
        public IndexPath getItem(int position) {
            return tableAdapter.indexPathAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids here are flat positions; the path ids from UITableViewAdapter.getItemId are not
            // used.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            IndexPath path = tableAdapter.indexPathAt(position);
            // Headers are type 0 and everything else is type 1, so the list offers a header view
            // as convertView only for another header.
            return path != null && path.isHeader() ? 0 : 1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows take their own taps, so the list itself selects nothing.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = tableAdapter.getViewAt(getContext(), position, convertView);
            // Headers are not AbsUITableCellView, so only rows get the listener, and a recycled
            // row gets it again on every bind.
            if (view instanceof AbsUITableCellView) {
                ((AbsUITableCellView) view).setOnCellClickListener(onCellClickListener);
            }
            return view;
        }
    }
}
