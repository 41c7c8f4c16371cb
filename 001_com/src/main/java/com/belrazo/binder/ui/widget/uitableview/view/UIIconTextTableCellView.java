/*
 * A form cell showing an icon beside a title and an optional subtitle, with setters for their
 * content and text sizes. The subtitle is hidden for empty text or resource id 0. The views are
 * found in initChildViews and reused by every accessor.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

public class UIIconTextTableCellView extends AbsUITableCellView {

    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;

    public UIIconTextTableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only the title follows the enabled state; the icon and subtitle keep their normal look
        // when the cell is disabled.
        titleView.setEnabled(enabled);
    }

    @Override
    protected void initChildViews() {
        super.initChildViews();
        iconView = (ImageView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_icon_text;
    }

    public void setIcon(int resId) {
        // Takes a drawable resource id and replaces whatever image was shown before.
        iconView.setImageResource(resId);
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

    public void setTitleTextSize(float size) {
        // TextView.setTextSize(float) takes scaled pixels, so the size follows the user's
        // font-scale setting.
        titleView.setTextSize(size);
    }

    public String getSubtitle() {
        // Returns the last text set even while the subtitle is hidden.
        return subtitleView.getText().toString();
    }

    public void setSubtitle(String subtitle) {
        // Null or empty hides the subtitle without clearing it; any other text shows and sets it.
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

    public void setSubtitleTextSize(float size) {
        // Also in scaled pixels, independent of the title size.
        subtitleView.setTextSize(size);
    }

}
