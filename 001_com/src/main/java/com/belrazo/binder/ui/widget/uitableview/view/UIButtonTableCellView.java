package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

/**
 * {@link View} for cell that has title text view, subtitle text view, and
 * button.
 * 
 */
public class UIButtonTableCellView extends AbsUITableCellView {
	private TextView titleView;
	private TextView subtitleView;
	private Button rightButton;

	public UIButtonTableCellView(Context context, IndexPath indexPath) {
		super(context, indexPath);
	}

	/**
	 * Only the title and button follow the row's enabled state. The subtitle keeps its own.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		titleView.setEnabled(enabled);
		rightButton.setEnabled(enabled);
	}
	
	/**
	 * Get the text view object of the title label. 
	 * 
	 * @return A {@link TextView} object
	 * @see TextView
	 */
	public TextView getTitleView() {
		return this.titleView;
	}

	@Override
	protected void initChildViews() {
		// Must run first so the accessory, its larger touch area and the default background are
		// set up.
		super.initChildViews();

		titleView = (TextView) findViewById(R.id.title);
		subtitleView = (TextView) findViewById(R.id.subtitle);
		rightButton = (Button) findViewById(R.id.right_button);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.table_cell_button;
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
	 * Set a color for the title label. 
	 * 
	 * @param color Color of the text
	 */
	public void setTitleTextColor(int color) {
		titleView.setTextColor(color);
	}

	/**
	 * Set a title label for this {@link View}. 
	 * 
	 * @param text Text of the title label
	 */
	public void setTitle(String text) {
		titleView.setText(text);
	}

	/**
	 * Set a title label for this {@link View}. 
	 * 
	 * @param resId The resource id of the string resource to use. Can be formatted text.
	 */
	public void setTitle(int resId) {
		titleView.setText(resId);
	}

	/**
	 * Get the text of the subtitle label.
	 * 
	 * @return Text of the subtitle label
	 * @see TextView#getText()
	 */
	public String getSubtitle() {
		return this.subtitleView.getText().toString();
	}

	/**
	 * Set a color for the subtitle label.
	 * 
	 * @param color Color of the text
	 */
	public void setSubtitleTextColor(int color) {
		this.subtitleView.setTextColor(color);
	}

	/**
	 * Set a subtitle label for this {@link View}.
	 * 
	 * @param text Text of the subtitle label
	 */
	public void setSubtitle(String text) {
		// Null or empty text hides the subtitle, and the old text stays in the hidden view.
		if (TextUtils.isEmpty(text)) {
			this.subtitleView.setVisibility(View.GONE);
		} else {
			this.subtitleView.setVisibility(View.VISIBLE);
			this.subtitleView.setText(text);
		}
	}

	/**
	 * Set a subtitle label for this {@link View}.
	 * 
	 * @param resId The resource id of the string resource to use. Can be formatted text.
	 */
	public void setSubtitle(int resId) {
		// 0 is not a resource id, so it hides the subtitle.
		if (resId == 0) {
			this.subtitleView.setVisibility(View.GONE);
		} else {
			this.subtitleView.setVisibility(View.VISIBLE);
			this.subtitleView.setText(resId);
		}
	}
	
	/**
	 * Set background of the right button.
	 * 
	 * @param resId The identifier (e.g, R.drawable.ic_launcher) of an existing drawable resource
	 */
	public void setRightButtonBackground(int resId) {
		this.rightButton.setBackgroundResource(resId);
	}
	
	public void setRightButtonText(String text) {
		// Null or empty text hides the button. Setting text again shows it.
		if (TextUtils.isEmpty(text)) {
			this.rightButton.setVisibility(View.GONE);
		} else {
			this.rightButton.setVisibility(View.VISIBLE);
			this.rightButton.setText(text);
		}
	}
	
	public void setRightButtonTextColor(int color) {
		this.rightButton.setTextColor(color);
	}

	public void setRightButtonText(int id) {
		if (id == 0) {
			this.rightButton.setVisibility(View.GONE);
		} else {
			this.rightButton.setVisibility(View.VISIBLE);
			this.rightButton.setText(id);
		}
	}

	/**
	 * The button takes its own taps, so they do not reach the cell's onClick.
	 */
	public void setRightButtonClickListener(View.OnClickListener listener) {
		this.rightButton.setOnClickListener(listener);
	}
}
