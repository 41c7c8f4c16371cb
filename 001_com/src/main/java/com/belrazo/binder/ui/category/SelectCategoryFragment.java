/*
 * A picker variant that sits on the fragment back stack. It shows a Back button, leaves through
 * onBack (a pop) instead of tearing down the adaptive UI, and posts ACTION_CATEGORY_SELECTED after
 * popping. The list, context menu, dialogs and presenter wiring are all inherited from
 * SelectCategoryBaseFragment.
 */
package com.belrazo.binder.ui.category;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.widget.ActionBarView;

public class SelectCategoryFragment extends SelectCategoryBaseFragment {
    public static final String TAG = "select_category_fragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isFullScreen) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Categories);
                actionBarView.showDefaultBackButton(R.string.Back);
                // The right create button appears only when the edit flag is on; otherwise the
                // right button is hidden.
                if (Flaggr.getInstance().isEnabled(R.bool.enable_edit_category))
                    actionBarView.showRightButtonAsImage(R.drawable.create_conversation);
                else
                    actionBarView.hideRightButton();
            }
        };
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The left text button pops back; every other id goes to the base handler, so the right
        // image still opens the create dialog.
        if (id == R.id.btn_left_text) {
            onBack();
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // This pops the fragment before broadcasting and, unlike the base, never calls onCancel.
        onBack();
        if (mTableViewAdapter != null) {
            UserCategory uc = mTableViewAdapter.getItem(position);
            ActionEvent event = new ActionEvent(uc, ActionEvent.ACTION_CATEGORY_SELECTED);
            BusProvider.getInstance().post(event);
        }
    }

    @Override
    public void onCategoryCreateSuccess(UserCategory category) {
        // Always pops after a successful create, whatever the device type, then posts the new
        // category as the selection when the adapter exists.
        onBack();

        if (mTableViewAdapter != null) {
            ActionEvent event = new ActionEvent(category, ActionEvent.ACTION_CATEGORY_SELECTED);
            BusProvider.getInstance().post(event);
        }
    }

    @Override
    public void onCategoryCreateFailed(int errorStringId, String errorMsg) {
    }
}
