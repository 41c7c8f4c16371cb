/*
 * Header view that a subclass's headerViewForGroup fills through setTitle; it finds its title in
 * initChildViews, which the base constructor calls right after inflating table_header.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

/**
 * Group header: a caption above the group, or just the gap between groups when it has no title.
 */
public class UITableHeaderView extends UITableItemView {
    private TextView titleView;

    public UITableHeaderView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_header;
    }

    @Override
    protected void initChildViews() {
        // There is no super call, since the base method is abstract.
        titleView = (TextView) findViewById(R.id.title);
    }

    public void setTitle(String title) {
        titleView.setText(title);
        // Null or empty text hides the title, so a header reused from a titled group does not keep
        // its old caption.
        titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }
}
