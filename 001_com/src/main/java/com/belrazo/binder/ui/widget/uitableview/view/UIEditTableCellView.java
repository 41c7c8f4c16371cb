/*
 * A form cell pairing a fixed title with an editable text field. The field is hidden when given
 * empty text or resource id 0, and shown otherwise. Child views are looked up in initChildViews,
 * which fills the fields the accessors use.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

public class UIEditTableCellView extends AbsUITableCellView {

    private TextView titleView;
    private EditText subtitleView;

    public UIEditTableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only the edit field follows the enabled state; the title keeps its look.
        subtitleView.setEnabled(enabled);
    }

    @Override
    protected void initChildViews() {
        super.initChildViews();
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (EditText) findViewById(R.id.subtitle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_edit;
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int titleResId) {
        titleView.setText(titleResId);
    }

    public String getSubtitle() {
        // Returns whatever the field holds, even while it is hidden.
        return subtitleView.getText().toString();
    }

    public void setSubtitle(String subtitle) {
        // Hiding does not clear the field, so after an empty value getSubtitle still returns the
        // earlier text.
        if (TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(GONE);
        } else {
            subtitleView.setVisibility(VISIBLE);
            subtitleView.setText(subtitle);
        }
    }

    public void setSubtitle(int subtitleResId) {
        // Resource id 0 never names a real resource, so it is treated as having no subtitle.
        if (subtitleResId == 0) {
            subtitleView.setVisibility(GONE);
        } else {
            subtitleView.setVisibility(VISIBLE);
            subtitleView.setText(subtitleResId);
        }
    }
}
