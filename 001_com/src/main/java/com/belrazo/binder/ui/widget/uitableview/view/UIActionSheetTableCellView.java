package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

/**
 * {@link View} for cell that has only title text view. 
 *
 */
public class UIActionSheetTableCellView extends UITableItemView {
	private TextView titleView;
	
	/**
	 * Extends UITableItemView directly, so it has no accessory and no cell click listener.
	 */
	public UIActionSheetTableCellView(Context context, IndexPath indexPath) {
		super(context, indexPath);
	}

	/**
	 * Relies on initChildViews having bound titleView.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// View.setEnabled does not reach child views, so the title is set explicitly to match.
		titleView.setEnabled(enabled);
	}

	@Override
	protected void initChildViews() {
		titleView = (TextView) findViewById(R.id.title);
	}
	
	@Override
    protected int getLayoutId() {
    	return R.layout.action_sheet_table_cell;
    }
	
	/**
	 * Get the text of the title label. 
	 * 
	 * @return Text of the title label
	 * @see TextView#getText()
	 */
	public String getTitle() {
		return titleView.getText().toString();
	}
	
	/**
	 * Get the text view object of the title label. 
	 * 
	 * @return A {@link TextView} object
	 * @see TextView
	 */
	public TextView getTitleView() {
		return titleView;
	}
	
	/**
	 * Set a title label for this {@link View}. 
	 * 
	 * @param text Text of the title label
	 */
	public void setTitle(String text) {
		titleView.setText(text);
	}

    public void setTitle(int resId) {
        titleView.setText(resId);
    }
}
