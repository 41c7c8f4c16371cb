/*
 * Adds a notifications switch, an optional description group and an actions group (duplicate,
 * delete or leave) to the base binder settings table, and reacts to checkbox changes. The base
 * constructor runs first and builds group 0 and possibly the category group. Notifications is then
 * put at the head of group 1, and the description and actions groups are appended after it.
 * `cellViewForRow` tags each checkbox with its IndexPath, so `onCheckedChanged` can map a toggle
 * back to a row id and pass the new state to the data provider.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import com.belrazo.binder.R;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.widget.uitableview.model.AccessoryType;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.model.UITableCellItem;
import com.belrazo.binder.ui.widget.uitableview.model.UITableHeaderItem;
import com.belrazo.binder.ui.widget.uitableview.view.UITableCellView;

import java.util.ArrayList;
import java.util.List;

public class BinderSettingsAdapter extends BinderInfoBaseAdapter implements CompoundButton.OnCheckedChangeListener {

    private UITableCellItem notificationsCellItem;
    private UITableCellItem shareCellItem;
    private UITableCellItem duplicateCellItem;


    public BinderSettingsAdapter(BinderSettingsProvider dataProvider) {
        super(dataProvider);

        notificationsCellItem = new UITableCellItem();
        notificationsCellItem.setAccessory(AccessoryType.NONE);
        notificationsCellItem.setTitleResId(R.string.Notifications);
        notificationsCellItem.setId(ROW_PUSH_NOTIFICATION);
        // With no category group, a new group 1 is created to hold notifications. Otherwise
        // notifications goes in front of the category, giving [notifications, category].
        if (group1 == null) {
            group1 = new ArrayList<UITableCellItem>();
            groups.add(group1);
        }
        group1.add(0, notificationsCellItem);

        // The description row is only for binder owners with the flag on, and never for
        // conversations.
        if (dataProvider.isBinderOwner() && Flaggr.getInstance().isEnabled(R.bool.enable_binder_description) && !dataProvider.isConversation()) {
            initDescriptionGroup();
        }

        // Conversations always get the actions group so they can offer delete or leave. Other
        // binders need the edit flag.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_edit_binder) || dataProvider.isConversation()) {
            initActionsGroup();
        }
    }

    @Override
    public void updateInfo(boolean canWrite) {
        if (shareCellItem != null) {
            shareCellItem.setEnabled(canWrite);
            shareCellItem.setAccessory(canWrite ? AccessoryType.DISCLOSURE : AccessoryType.NONE);
        }

        if (duplicateCellItem != null) {
            duplicateCellItem.setEnabled(canWrite);
            duplicateCellItem.setAccessory(canWrite ? AccessoryType.DISCLOSURE : AccessoryType.NONE);
        }
    }

    private void initDescriptionGroup() {
        List<UITableCellItem> group = new ArrayList<UITableCellItem>();
        UITableCellItem binderDescriptionItem = new UITableCellItem();
        binderDescriptionItem.setTitleResId(R.string.Binder_description);
        binderDescriptionItem.setId(ROW_BINDER_DESCRIPTION);
        binderDescriptionItem.setAccessory(AccessoryType.DISCLOSURE);
        group.add(binderDescriptionItem);
        groups.add(group);
    }

    private void initActionsGroup() {
        List<UITableCellItem> group4 = new ArrayList<UITableCellItem>();
        // For binders that are not conversations, the group can end up empty: no duplication
        // option, not the owner and no leave option. It is still added and shows 0 rows.
        if (!mDataProvider.isConversation()) {
            if (MXUIFeatureConfig.hasBinderDuplicationOption()) {
                duplicateCellItem = new UITableCellItem();
                duplicateCellItem.setTitleResId(R.string.duplicate_this_conversation);
                duplicateCellItem.setId(ROW_DUPLICATE_BINDER);
                duplicateCellItem.setEnabled(mDataProvider.canWrite());
                duplicateCellItem.setAccessory(
                        mDataProvider.canWrite() ? AccessoryType.DISCLOSURE : AccessoryType.NONE);
                group4.add(duplicateCellItem);
            }

            UITableCellItem item4_2 = new UITableCellItem();
            // Delete and Leave share ROW_DELETE_BINDER, so both get the red title in
            // `cellViewForRow`.
            if (mDataProvider.isBinderOwner()) {
                item4_2.setTitleResId(R.string.Delete);
                item4_2.setId(ROW_DELETE_BINDER);
                group4.add(item4_2);
            } else if (mDataProvider.hasLeave()) {
                item4_2.setTitleResId(R.string.Leave);
                item4_2.setId(ROW_DELETE_BINDER);
                group4.add(item4_2);
            }
        } else {
            UITableCellItem item4_1 = new UITableCellItem();
            if (mDataProvider.isBinderOwner()) {
                item4_1.setTitleResId(R.string.Delete);
            } else {
                item4_1.setTitleResId(R.string.Leave);
            }
            // Conversations use a separate id, ROW_DELETE_CHAT, with the title chosen by
            // ownership.
            item4_1.setId(ROW_DELETE_CHAT);
            group4.add(item4_1);
        }
        groups.add(group4);
    }

    @Override
    public UITableHeaderItem headerItemForGroup(Context context, IndexPath indexPath) {
        // Every group gets an empty header item, including group 0.
        UITableHeaderItem item = new UITableHeaderItem();
        return item;
    }

    @Override
    public UITableCellView cellViewForRow(Context context, IndexPath indexPath, UITableCellItem cellItem,
                                          UITableCellView cellView) {
        // The base class binds the shared fields first. The row-specific settings below are then
        // applied on top.
        cellView = super.cellViewForRow(context, indexPath, cellItem, cellView);
        cellView.setEnabled(cellItem.isEnabled());
        int id = super.getItemId(indexPath);
        switch (id) {
            // For the cover row, an empty path shows the team or default thumbnail instead of the
            // blank image the base class set.
            case ROW_COVER_IMAGE:
                if (cellItem.hasChanged()) {
                    if (TextUtils.isEmpty(cellItem.getRightImgPath())) {
                        cellView.setRightImage(mDataProvider.isTeamBinder() ? R.drawable.home_team_thumb_image : R.drawable.home_default_thumb_image);
                    } else {
                        cellView.getRightImageView().setVisibility(View.VISIBLE);
                        MXImageLoader.loadSmallBinderCover(cellView.getRightImageView(), cellItem.getRightImgPath(), mDataProvider.isTeamBinder());
                    }
                }
                break;
            case ROW_PUSH_NOTIFICATION:
                // The tag carries the row's path so `onCheckedChanged` can find which row was
                // toggled.
                cellView.getCheckBox().setTag(indexPath);
                cellView.getCheckBox().setOnCheckedChangeListener(this);
                cellView.setChecked(cellItem.isChecked());
                break;
            case ROW_SEND_MESSAGES_SILENTLY:
                cellView.getCheckBox().setTag(indexPath);
                cellView.getCheckBox().setOnCheckedChangeListener(this);
                cellView.setChecked(cellItem.isChecked());
                break;
            case ROW_DELETE_BINDER:
                // 0xFFFF0000 is opaque red in ARGB.
                cellView.getTitleView().setTextColor(0xFFFF0000);
                break;
        }

        return cellView;
    }

    /**
     * Returns false when there is no notifications row.
     */
    public boolean isNotificationsOn() {
        if (notificationsCellItem != null) {
            return notificationsCellItem.isChecked();
        }

        return false;
    }
    public void setNotificationsOn(boolean on) {
        if (notificationsCellItem != null) {
            notificationsCellItem.setChecked(on);
            // The provider stores the opposite flag: turning notifications on calls
            // `setSendNotificationOff(false)`.
            mDataProvider.setSendNotificationOff(!on);
        }
    }

    /**
     * Only the notifications row acts on the change. Other tagged checkboxes, such as the
     * send-silently row, fall through without effect.
     */
    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        IndexPath indexPath = (IndexPath) checkBox.getTag();
        int id = getItemId(indexPath);
        if (id == ROW_PUSH_NOTIFICATION) {
            setNotificationsOn(isChecked);
        }
    }
}
