/*
 * A form cell showing a title next to an on/off switch. Callers read and set the state through the
 * accessors. The enabled state reaches both the title and the switch.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.widget.Switch;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

public class UISwitchTableCellView extends AbsUITableCellView {

    private TextView titleView;
    private Switch stateSwitch;

    public UISwitchTableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        titleView.setEnabled(enabled);
        // Disabling only stops user toggling; setStateOn still changes the switch
        // programmatically.
        stateSwitch.setEnabled(enabled);
    }

    @Override
    protected void initChildViews() {
        super.initChildViews();
        titleView = (TextView) findViewById(R.id.title);
        stateSwitch = (Switch) findViewById(R.id.btn_switch);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_switch;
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

    public boolean isStateOn() {
        // Reports the switch's checked state, whether the user changed it or setStateOn did.
        return stateSwitch.isChecked();
    }

    public void setStateOn(boolean on) {
        // Sets the checked state directly, without reading or checking the enabled state.
        stateSwitch.setChecked(on);
    }
}
