/*
 * A simpler row with a title and a subtitle under it, bound the same way as UITableCellView:
 * initChildViews, called from the base constructor, finds both texts, and the setters change them.
 * It is not a UITableCellView, so UITableViewAdapter.getViewAt never passes it to cellViewForRow
 * as a convert view.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

/**
 * Table row with a title and a subtitle line under it.
 */
public class UITextTableCellView extends AbsUITableCellView {
    /**
     * There are no initializers here, as in UITableCellView, because initChildViews sets these
     * fields during the superclass constructor.
     */
    private TextView titleView;
    private TextView subtitleView;

    public UITextTableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_text;
    }

    @Override
    protected void initChildViews() {
        super.initChildViews();
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        titleView.setEnabled(enabled);
        subtitleView.setEnabled(enabled);
    }

    public String getTitle() {
        // Returns the shown text as a String, including text that was set from a resource.
        return titleView.getText().toString();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * Resource id 0 hides the subtitle.
     */
    public void setSubtitle(int resId) {
        if (resId == 0) {
            subtitleView.setVisibility(GONE);
        } else {
            subtitleView.setVisibility(VISIBLE);
            subtitleView.setText(resId);
        }
    }
}
