/*
 * A form cell laying out a title, a subtitle and a description as text views. The subtitle and
 * description hide themselves for empty input and reappear when given text. Enabling or disabling
 * the cell reaches all three views. The child views are found in initChildViews; the getters,
 * setters and setEnabled all work on those references.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

public class UIHorizontalTextTableCellView extends AbsUITableCellView {

    private TextView titleView;
    private TextView subtitleView;
    private TextView descriptionView;

    public UIHorizontalTextTableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        titleView.setEnabled(enabled);
        subtitleView.setEnabled(enabled);
        descriptionView.setEnabled(enabled);
    }

    public TextView getTitleView() {
        // Hands out the live title view, so callers can restyle it beyond what the setters here
        // cover.
        return titleView;
    }

    @Override
    protected void initChildViews() {
        super.initChildViews();
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        descriptionView = (TextView) findViewById(R.id.description);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_text_horizontal;
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int titleResId) {
        titleView.setText(titleResId);
    }

    public String getSubtitle() {
        // Returns the last text set even when the subtitle is hidden, because hiding does not
        // clear it.
        return subtitleView.getText().toString();
    }

    public void setSubtitleTextColor(int color) {
        subtitleView.setTextColor(color);
    }

    public void setSubtitle(String subtitle) {
        // Null or empty hides the subtitle; any other text makes it visible and sets it.
        if (TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(GONE);
        } else {
            subtitleView.setVisibility(VISIBLE);
            subtitleView.setText(subtitle);
        }
    }

    public void setSubtitle(int subtitleResId) {
        // Resource id 0 is treated as having no subtitle, because 0 never names a real resource.
        if (subtitleResId == 0) {
            subtitleView.setVisibility(GONE);
        } else {
            subtitleView.setVisibility(VISIBLE);
            subtitleView.setText(subtitleResId);
        }
    }

    /**
     * Only a string form exists for the description; an empty value hides it and leaves the old
     * text in place.
     */
    public void setDescription(String description) {
        if (TextUtils.isEmpty(description)) {
            descriptionView.setVisibility(GONE);
        } else {
            descriptionView.setVisibility(VISIBLE);
            descriptionView.setText(description);
        }
    }
}
