/*
 * A form cell with a title and two spinners, each filled from a string-array resource. setDuration
 * uses the pair as hours and quarter-hours. Each spinner must be given its array through
 * setPrimaryValue or setSecondaryValue before setDuration. Selection is only meaningful once an
 * adapter exists, and each index must fall inside its array.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

public class UISpinnersTableCellView extends AbsUITableCellView {

    private TextView titleView;
    private Spinner primarySpinner;
    private Spinner secondarySpinner;

    public UISpinnersTableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        titleView.setEnabled(enabled);
        primarySpinner.setEnabled(enabled);
        secondarySpinner.setEnabled(enabled);
    }

    @Override
    protected void initChildViews() {
        super.initChildViews();
        titleView = (TextView) findViewById(R.id.title);
        primarySpinner = (Spinner) findViewById(R.id.sp_primary);
        secondarySpinner = (Spinner) findViewById(R.id.sp_secondary);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_spinners;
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

    public int getPrimarySelectedPosition() {
        // Returns AdapterView.INVALID_POSITION (-1) when nothing is selected, for example before
        // an adapter is set.
        return primarySpinner.getSelectedItemPosition();
    }

    public void setPrimaryValue(int arrayResId) {
        // Id 0 hides the spinner and returns early, so any earlier adapter and selection stay
        // attached.
        if (arrayResId == 0) {
            primarySpinner.setVisibility(GONE);
            return;
        }
        //initialize the Spinner.
        primarySpinner.setVisibility(VISIBLE);
        // Builds the adapter from the string array, using the standard closed-row layout and a
        // separate dropdown-row layout.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), arrayResId, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        primarySpinner.setAdapter(adapter);
    }

    public int getSecondarySelectedPosition() {
        return secondarySpinner.getSelectedItemPosition();
    }

    public void setSecondaryValue(int arrayResId) {
        // Same rule as the primary spinner: id 0 hides it and keeps the old adapter.
        if (arrayResId == 0) {
            secondarySpinner.setVisibility(GONE);
            return;
        }
        //initialize the Spinner.
        secondarySpinner.setVisibility(VISIBLE);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), arrayResId, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        secondarySpinner.setAdapter(adapter);
    }

    /**
     * The hour count is used directly as the primary index, so entry i of that array must stand
     * for i hours.
     */
    public void setDuration(int hours, int mins) {
        if (primarySpinner != null) {
            primarySpinner.setSelection(hours);
        }

        if (secondarySpinner != null) {
            // Spinner index always starts at 0,
            // and each entry stands for index*15 minutes,
            // so divide by 15 to find the index.
            int index = mins / 15;
            // Integer division truncates: 40 minutes gives index 2, the 30-minute entry, and 59
            // gives 3.
            secondarySpinner.setSelection(index);
        }
    }
}
