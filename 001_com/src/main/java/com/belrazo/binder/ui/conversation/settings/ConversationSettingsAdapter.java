/*
 * Fits the binder settings table to conversations by leaving out the title and cover rows and
 * coloring the delete row's title red; the base adapter handles everything else.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.content.Context;
import android.graphics.Color;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.model.UITableCellItem;
import com.belrazo.binder.ui.widget.uitableview.view.UITableCellView;

/** Provides the UI data for the conversation settings screen */
public class ConversationSettingsAdapter extends BinderSettingsAdapter {

    public ConversationSettingsAdapter(BinderSettingsProvider dataProvider) {
        super(dataProvider);
    }

    @Override
    protected void initTitleAndCoverItems() {
        // Conversations show no title and cover items
    }

    @Override
    public UITableCellView cellViewForRow(
            Context context,
            IndexPath indexPath,
            UITableCellItem cellItem,
            UITableCellView cellView) {
        UITableCellView cv = super.cellViewForRow(context, indexPath, cellItem, cellView);
        int itemId = super.getItemId(indexPath);
        // 9: delete binder row
        if (itemId == 9) {
            cv.getTitleView().setTextColor(Color.RED);
        }

        return cv;
    }
}
