/*
 * A row view whose parts the adapter's cellViewForRow fills through setters, and each setter also
 * shows or hides its part. The children are looked up once in initChildViews, which the base
 * constructor calls, and the setters then work on those references. The detail text and the
 * editable field share one place: whichever of setSubtitle or setEditableSubtitle runs last
 * decides which one shows. Rows are reused for other places, so a binder should call every setter
 * it relies on for each row, or parts shown for an earlier row stay visible.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

/**
 * General table row: optional left image, a title with an optional second line under it, a
 * detail text on the right (or an editable field in its place), an optional right image, an
 * optional check box and the accessory.
 */
public class UITableCellView extends AbsUITableCellView {
    /**
     * These fields have no initializers because initChildViews assigns them from inside the
     * superclass constructor, and a field initializer would run afterwards and overwrite that
     * value.
     */
    private ImageView imageView;
    private TextView titleView;
    private TextView subtitle2View;
    private TextView subtitleView;
    private EditText editableSubtitleView;
    private ImageView rightImageView;
    private CheckBox checkBox;

    public UITableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell;
    }

    @Override
    protected void initChildViews() {
        // Keeps the parent's binding of its own children, which a plain override would skip.
        super.initChildViews();
        imageView = (ImageView) findViewById(R.id.image);
        titleView = (TextView) findViewById(R.id.title);
        subtitle2View = (TextView) findViewById(R.id.subtitle2);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        editableSubtitleView = (EditText) findViewById(R.id.edit_subtitle);
        rightImageView = (ImageView) findViewById(R.id.right_image);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Passes the state to the children that show it; the second line and both images keep
        // their own state.
        super.setEnabled(enabled);
        titleView.setEnabled(enabled);
        subtitleView.setEnabled(enabled);
        editableSubtitleView.setEnabled(enabled);
        checkBox.setEnabled(enabled);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    /**
     * Left image; resource id 0 hides it.
     */
    public void setImage(int resId) {
        if (resId == 0) {
            imageView.setVisibility(GONE);
        } else {
            imageView.setVisibility(VISIBLE);
            imageView.setImageResource(resId);
        }
    }

    /**
     * Detail text on the right; null or empty hides it. It replaces an editable field.
     */
    public void setSubtitle(String subtitle) {
        // The editable field is hidden first, so a row that showed it earlier goes back to the
        // plain detail text.
        editableSubtitleView.setVisibility(GONE);
        if (TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(GONE);
        } else {
            subtitleView.setVisibility(VISIBLE);
            subtitleView.setText(subtitle);
        }
    }

    /**
     * Second line under the title; resource id 0 hides it.
     */
    public void setSubtitle2(int resId) {
        if (resId == 0) {
            subtitle2View.setVisibility(GONE);
        } else {
            subtitle2View.setVisibility(VISIBLE);
            subtitle2View.setText(resId);
        }
    }

    /**
     * Shows an editable field with the given text in place of the detail text.
     */
    public void setEditableSubtitle(String text) {
        subtitleView.setVisibility(GONE);
        editableSubtitleView.setVisibility(VISIBLE);
        editableSubtitleView.setText(text);
    }

    public EditText getEditableSubtitleView() {
        return editableSubtitleView;
    }

    /**
     * Right image; resource id 0 hides it.
     */
    public void setRightImage(int resId) {
        if (resId == 0) {
            rightImageView.setVisibility(GONE);
        } else {
            rightImageView.setVisibility(VISIBLE);
            rightImageView.setImageResource(resId);
        }
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    /**
     * Shows the check box in the given state.
     */
    public void setChecked(boolean checked) {
        // Nothing in this class hides the box again, so a reused row keeps showing it; getCheckBox
        // gives direct access to it.
        checkBox.setVisibility(VISIBLE);
        checkBox.setChecked(checked);
    }
}
