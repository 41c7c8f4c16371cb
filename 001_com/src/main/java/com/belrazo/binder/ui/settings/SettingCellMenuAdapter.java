/*
 * Adds side padding to ordinary menu rows and draws a usage row (view type 5) with a progress bar
 * and a status line. Both newView and bindView switch on the item's view type. Type 5 inflates a
 * usage layout and stores it in usageView, and every other type is passed to the superclass. When
 * a type 5 row is bound, its item goes to updateUsageView. That method can also be called from
 * outside to refresh the stored view, and it does nothing until a usage view has been created.
 */
package com.belrazo.binder.ui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.adapter.CellMenuPreferenceFilterAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;

public class SettingCellMenuAdapter extends CellMenuPreferenceFilterAdapter {

    /**
     * Last usage cell created by createUsageView; updateUsageView writes into this view, not into
     * the view handed to bindView.
     */
    private View usageView;

    public SettingCellMenuAdapter(Context context) {
        super(context);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            default: {
                View v = super.newView(context, position, parent, resource);
                // Every non-usage row gets the same left and right padding and no top padding.
                // Only types 4 and 1 add bottom padding, so a type 2 row ends with a bottom
                // padding of 0.
                int padding_side = context.getResources().getDimensionPixelSize(R.dimen.row_cell_padding);
                int padding_top = 0;
                int padding_bottom = 0;
                if ((viewType == 4) || (viewType == 1)){
                    padding_bottom = context.getResources().getDimensionPixelSize(R.dimen.row_cell_top_padding);
                }
                v.setPadding(padding_side, padding_top, padding_side, padding_bottom);
                return v;
            }
            case 5:
                return createUsageView(context, position);

        }
    }

    /**
     * Creates the usage cell inside this adapter and keeps a reference to it.
     */
    private View createUsageView(Context context, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.row_setting_usage_cell, null);
        // Each call replaces the kept reference, so only the most recently created usage cell gets
        // updates.
        usageView = v;
        return v;
    }

    @Override
    protected void bindView(View v, Context context, int position) {

        int viewType = getItemViewType(position);
        switch (viewType) {
            case 5:
                bindUsageCell(v,context,position);
                break;
            default:
                super.bindView(v, context, position);
        }
    }

    private void bindUsageCell(View v, Context context, int position) {
        // The cast means any row of type 5 must hold a SettingUsageCellItem.
        SettingUsageCellItem item = (SettingUsageCellItem)getItem(position);
        updateUsageView(item);
    }


    public void updateUsageView(SettingUsageCellItem item) {
        // Returns early when no usage cell exists yet, for example if this is called before a type
        // 5 row has been shown.
        if(usageView == null)
            return;

        ProgressBar pbUsuage= (ProgressBar)usageView.findViewById(R.id.pb_usage);
        pbUsuage.setProgress(item.getPercentage());
        TextView tvStatus = (TextView)usageView.findViewById(R.id.tv_description);

        String strStatus;
        // A monthly maximum of 0 selects the Unlimited_used_day_left_in_cycle string, filled with
        // current usage and remaining days.
        if(item.getMonthUsageMax() == 0) {
            strStatus =  ApplicationDelegate.getString(R.string.Unlimited_used_day_left_in_cycle, item.getMonthUsageCurrent(), item.getRemainDays());
            tvStatus.setText(strStatus);
        }
        else {
            long remain_usage = item.getMonthUsageMax() - item.getMonthUsageCurrent();
            if(remain_usage < 0)
                remain_usage = 0;
        }
    }
}
