/*
 * Builds the grouped row model for a binder's settings table and turns each row into a cell view.
 * The constructor fills `groups` in order: group 0 with the title and cover rows (owners only,
 * each behind a Flaggr flag) plus an optional email row, then an optional category group for
 * binders that are not conversations. The table callbacks read `groups` by an IndexPath's group
 * and row. The setters change the subtitle or image path on the stored cell items, and
 * `cellViewForRow` reads those values on the next bind.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.widget.uitableview.adapter.UITableViewAdapter;
import com.belrazo.binder.ui.widget.uitableview.model.AccessoryType;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.model.UITableCellItem;
import com.belrazo.binder.ui.widget.uitableview.model.UITableHeaderItem;
import com.belrazo.binder.ui.widget.uitableview.view.UITableCellView;
import com.belrazo.binder.ui.widget.uitableview.view.UITableHeaderView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are found by the ROW_* ids stored on each cell item, not by their position, so
 * `cellViewForRow` and subclasses can switch on an id no matter which optional rows were added.
 */
public class BinderInfoBaseAdapter extends UITableViewAdapter<UITableCellView> {

    public static final int ROW_BINDER_TITLE = 1;
    public static final int ROW_COVER_IMAGE = 2;
    public static final int ROW_CATEGORY = 3;
    public static final int ROW_PUSH_NOTIFICATION = 4;
    public static final int ROW_LIBRARY = 5;
    public static final int ROW_SHARE_BINDER = 6;
    public static final int ROW_DUPLICATE_BINDER = 7;
    public static final int ROW_DELETE_BINDER = 8;
    public static final int ROW_DELETE_CHAT = 9;
    public static final int ROW_SEND_MESSAGES_SILENTLY = 10;
    public static final int ROW_BINDER_EMAIL_ADDRESS = 11;
    public static final int ROW_BINDER_DESCRIPTION = 12;
    public static final int OPTION_TYPE_GROUP_CHAT = 1;
    public static final int OPTION_TYPE_BINDER = 2;

    /**
     * Must be non-null when the constructor runs, because `initCategoryGroup` calls it without a
     * null check.
     */
    protected BinderSettingsProvider mDataProvider;
    /**
     * Outer list index is the table group and inner index is the row. Subclasses append more
     * groups after the constructor has built the base ones.
     */
    protected List<List<UITableCellItem>> groups = new ArrayList<List<UITableCellItem>>();
    protected List<UITableCellItem> group0;
    protected List<UITableCellItem> group1;
    protected UITableCellItem binderTitleCellItem;
    private UITableCellItem categoryCellItem;
    protected UITableCellItem coverImageCellItem;
    private UITableCellItem emailAddressCellItem;

    public BinderInfoBaseAdapter(BinderSettingsProvider dataProvider) {
        mDataProvider = dataProvider;

        // The binder group is added first so that it stays group 0. The category group, if any,
        // becomes group 1.
        initBinderGroup();
        initCategoryGroup();
    }

    private void initBinderGroup() {
        group0 = new ArrayList<UITableCellItem>();

        // Title and cover are added before the email row, so they appear first within group 0.
        initTitleAndCoverItems();

        if (MXUIFeatureConfig.hasEmailAddressOption()) {
            emailAddressCellItem = new UITableCellItem();
            emailAddressCellItem.setId(ROW_BINDER_EMAIL_ADDRESS);
            emailAddressCellItem.setTitleResId(R.string.Binder_Email_Address);
            group0.add(emailAddressCellItem);
        }

        // Group 0 is added even when it holds no rows, and `numberOfRows` then reports 0 for it.
        groups.add(group0);
    }

    /**
     * Protected so a subclass can change the title and cover rows. It runs during the base
     * constructor, so an override sees only fields that are already set.
     */
    protected void initTitleAndCoverItems() {
        if (mDataProvider != null && mDataProvider.isBinderOwner()) {
            if (Flaggr.getInstance().isEnabled(R.bool.show_binder_topic)) {
                binderTitleCellItem = new UITableCellItem();
                binderTitleCellItem.setId(ROW_BINDER_TITLE);
                binderTitleCellItem.setAccessory(AccessoryType.NONE);
                binderTitleCellItem
                        .setTitle(ApplicationDelegate.getString(mDataProvider.isTeamBinder() ? R.string.Team_Name : R.string.Topic));
                if (mDataProvider.isConversation()) {
                    // In a conversation the title and cover rows are still listed but shown
                    // disabled.
                    binderTitleCellItem.setEnabled(false);
                }

                group0.add(binderTitleCellItem);
            }

            if (Flaggr.getInstance().isEnabled(R.bool.show_cover_image)) {
                coverImageCellItem = new UITableCellItem();
                coverImageCellItem.setId(ROW_COVER_IMAGE);
                coverImageCellItem.setTitleResId(R.string.Cover_Image);
                if (mDataProvider.isConversation()) {
                    coverImageCellItem.setEnabled(false);
                }
                group0.add(coverImageCellItem);
            }
        }
    }

    public void updateInfo(boolean canWrite) {
    }

    private void initCategoryGroup() {

        // Category applies only to binders that are not conversations. When it is skipped,
        // `group1` stays null, and subclasses must check for that.
        if (!mDataProvider.isConversation()) {
            if (Flaggr.getInstance().isEnabled(R.bool.show_binder_category)) {
                group1 = new ArrayList<UITableCellItem>();

                categoryCellItem = new UITableCellItem();
                categoryCellItem.setId(ROW_CATEGORY);
                categoryCellItem.setTitleResId(R.string.Category);
                group1.add(categoryCellItem);
                groups.add(group1);
            }
        }
    }

    /**
     * Returns the title row's subtitle, which the text watcher in `cellViewForRow` updates on
     * every edit. Returns an empty string when the title row was never created.
     */
    public String getBinderTitle() {
        if (binderTitleCellItem != null) {
            return binderTitleCellItem.getSubtitle();
        } else {
            return "";
        }
    }

    public void setBinderTitle(String title) {
        if (binderTitleCellItem != null) {
            binderTitleCellItem.setSubtitle(title);
        }
    }

    @Override
    public int getItemId(IndexPath indexPath) {
        // Returns -1 for a header or null path and for an empty group. For example, if group 0 is
        // [title, cover, email], then group 0 row 1 gives ROW_COVER_IMAGE.
        if (indexPath == null || indexPath.isHeader()) {
            return -1;
        }

        int group = indexPath.getGroup();
        int row = indexPath.getRow();
        List<UITableCellItem> list = groups.get(group);
        if (list == null || list.isEmpty()) {
            return -1;
        }

        return list.get(row).getId();
    }

    private UITableCellItem cellItemAt(IndexPath indexPath) {
        if (indexPath == null || indexPath.isHeader()) {
            return null;
        }

        int group = indexPath.getGroup();
        int row = indexPath.getRow();
        List<UITableCellItem> list = groups.get(group);
        if (list == null || list.isEmpty()) {
            return null;
        }

        return list.get(row);
    }

    @Override
    public int numberOfGroups() {
        return groups.size();
    }

    @Override
    public int numberOfRows(int group) {
        List<UITableCellItem> list = groups.get(group);
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public UITableHeaderItem headerItemForGroup(Context context, IndexPath indexPath) {
        UITableHeaderItem item = new UITableHeaderItem();
        if (indexPath.getGroup() == 0) {
            // group 0 no header
        }

        return item;
    }

    @Override
    public UITableCellItem cellItemForRow(Context context, IndexPath indexPath) {
        return cellItemAt(indexPath);
    }

    public void commit() {
        if (binderTitleCellItem != null) {
        }
    }

    @Override
    public UITableHeaderView headerViewForGroup(Context context, IndexPath indexPath, UITableHeaderItem item,
                                                UITableHeaderView view) {

        if (view == null) {
            view = new UITableHeaderView(context, indexPath);
        }

        view.setTitle(item.getTitle());
        return view;
    }

    @Override
    public UITableCellView cellViewForRow(Context context, IndexPath indexPath, UITableCellItem cellItem,
                                          UITableCellView cellView) {
        // The id is resolved from the path, not from `cellItem`. The switch below picks
        // row-specific behaviour from it.
        int id = getItemId(indexPath);

        if (cellView == null) {
            cellView = new UITableCellView(context, indexPath);
        }

        int titleResId = cellItem.getTitleResId();
        // Title, second subtitle and right image are refreshed only when the item reports a
        // change. The accessory at the end is set on every bind.
        if (cellItem.hasChanged()) {
            // A title resource id of 0 means no resource was set, so the literal title string is
            // shown.
            if (titleResId != 0) {
                cellView.setTitle(titleResId);
            } else {
                cellView.setTitle(cellItem.getTitle());
            }

            cellView.setSubtitle2(cellItem.getSubtitleResId());
            if (TextUtils.isEmpty(cellItem.getRightImgPath())) {
                // An empty or null path clears the right image. A subclass may replace this with a
                // placeholder.
                cellView.setRightImage(0);
            } else {
                cellView.getRightImageView().setVisibility(View.VISIBLE);
                MXImageLoader.loadSmallBinderCover(cellView.getRightImageView(), cellItem.getRightImgPath(), false);
            }
        }

        switch (id) {
            case ROW_BINDER_TITLE:
                if (Flaggr.getInstance().isEnabled(R.bool.enable_edit_binder_title)) {
                    cellView.setEditableSubtitle(cellItem.getSubtitle());
                    // Each keystroke is copied into `binderTitleCellItem`, so `getBinderTitle`
                    // returns the text being typed without reading the view.
                    cellView.getEditableSubtitleView().addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            BinderInfoBaseAdapter.this.binderTitleCellItem.setSubtitle(s.toString());
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                } else {
                    cellView.setSubtitle(cellItem.getSubtitle());
                }
                break;
            case ROW_CATEGORY:
                // Reads from the stored category item, whose subtitle is set through
                // `setCategoryTitle`.
                cellView.setSubtitle(categoryCellItem.getSubtitle());
                break;
        }

        cellView.setAccessory(cellItem.getAccessory());
        return cellView;
    }

    /**
     * Has no effect when there is no category row, for example in conversations or when the flag
     * is off.
     */
    public void setCategoryTitle(final String categoryName) {
        if (categoryCellItem != null) {
            categoryCellItem.setSubtitle(categoryName);
        }
    }

    /**
     * The path is drawn as the cover row's right image when `cellViewForRow` next binds. It is
     * ignored when there is no cover row.
     */
    public void setCoverImgPath(String imgPath) {
        if (this.coverImageCellItem != null) {
            coverImageCellItem.setRightImgPath(imgPath);
        }

    }
}
