/*
 * ArrayAdapter for the left menu. Each TabItem is drawn as the platform's one-line list row with
 * its title and a left icon, and tabId is reported as the row id, so a click yields the tab
 * directly.
 */
package com.belrazo.binder.ui.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Rows of the left sliding menu; each row's item id is its HomePresenter tab constant.
 */
public class LeftSlidingAdapter extends ArrayAdapter<LeftSlidingAdapter.TabItem> {

    /**
     * One menu entry: the tab constant, its title and its icon.
     */
    public static class TabItem {
        public final int tabId;
        public final int strRes;
        public final int drawRes;

        public TabItem(int tabId, int strRes, int drawRes) {
            this.tabId = tabId;
            this.strRes = strRes;
            this.drawRes = drawRes;
        }
    }

    public LeftSlidingAdapter(Context context) {
        // The platform row has text1 as its text field. getView then replaces the text that
        // ArrayAdapter filled in from the item's toString.
        super(context, android.R.layout.simple_list_item_1, android.R.id.text1);
    }

    @Override
    public long getItemId(int position) {
        // With stable ids on, the id that reaches onListItemClick is the tabId rather than the row
        // position.
        return getItem(position).tabId;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TabItem item = getItem(position);
        TextView text = (TextView) view.findViewById(android.R.id.text1);
        text.setText(item.strRes);
        // The icon goes on the left only, and 0 for the other sides means none. It is set on every
        // bind, so a recycled row never keeps another item's icon.
        text.setCompoundDrawablesWithIntrinsicBounds(item.drawRes, 0, 0, 0);
        return view;
    }
}
