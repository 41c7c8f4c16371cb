package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.base.FilterableArrayAdapter;

/**
 * Adapter to bind preference views.
 */
public class CellMenuPreferenceAdapter extends FilterableArrayAdapter<CellMenuRowItem> {
	/**
	 * These constants are compared with CellMenuRowItem.getType(), so an item's type picks both
	 * the inflated layout and the binding path.
	 */
	public static final int VIEW_TYPE_TOP = 0;
	public static final int VIEW_TYPE_BOTTOM = 1;
	public static final int VIEW_TYPE_NORMAL = 2;
	public static final int VIEW_TYPE_HEADER = 3;
	public static final int VIEW_TYPE_STANDALONE = 4;
	public static final int VIEW_TYPE_CUSTOMIZE = 5;
	private boolean showDialog = false;

	/**
	 * Ctor.
	 */
	public CellMenuPreferenceAdapter(final Context context) {
		super(context);
	}

	@Override
	protected void bindView(View convertView, Context context, int position) {
		// Header rows carry no Holder tag, so they must be bound apart from the regular rows.
		switch (getItemViewType(position)) {
		case VIEW_TYPE_HEADER:
			CellMenuRowAdapter.binderHeaderView(convertView, getItem(position));
			break;

		default:
			CellMenuRowAdapter.bindView(convertView, (CellMenuRowAdapter.Holder) convertView.getTag(), getItem(position), showDialog);
			break;
		}

	}

	/**
	 * Method to get standalone view type
	 */
	protected View getStandaloneView(Context context, CellMenuRowItem cellMenuRowItem) {
		return CellMenuRowAdapter.newStandaloneView(context);
	}

	/**
	 * Method to get Top view type
	 */
	private View createTopView(Context context, CellMenuRowItem cellMenuRowItem) {
		return CellMenuRowAdapter.newTopView(context);
	}

	/**
	 * Method to get bottom view
	 */
	private View createBottomView(Context context, CellMenuRowItem cellMenuRowItem) {
		return CellMenuRowAdapter.newBottomView(context);
	}

	/**
	 * Method to get decorated or original view type
	 */
	private View createDecoratedView(Context context, CellMenuRowItem cellMenuRowItem) {
		if (cellMenuRowItem.isDecorated()) {
			return CellMenuRowAdapter.newView(context);
		} else {
			return CellMenuRowAdapter.newOriginalView(context);
		}

	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent, int resource) {
		View view = null;
		// Any type not named here, including VIEW_TYPE_NORMAL and VIEW_TYPE_CUSTOMIZE, falls
		// through to the decorated or original layout.
		switch (getItemViewType(position)) {
		case VIEW_TYPE_HEADER:
			view = CellMenuRowAdapter.newHeaderView(context);
			break;

		case VIEW_TYPE_STANDALONE:
			view = getStandaloneView(context, getItem(position));
			break;

		case VIEW_TYPE_TOP:
			view = createTopView(context, getItem(position));
			break;

		case VIEW_TYPE_BOTTOM:
			view = createBottomView(context, getItem(position));

			break;

		default:
			view = createDecoratedView(context, getItem(position));

			break;
		}

		return view;

	}

	@Override
	public int getItemViewType(int position) {
		// The view type is read straight from the item, so a row's layout follows its item and not
		// its position.
		CellMenuRowItem item = getItem(position);
		return item.getType();
	}

	@Override
	public int getViewTypeCount() {
		// Counts types 0 to 5; list views expect every type returned by getItemViewType to be
		// below this count.
		return VIEW_TYPE_CUSTOMIZE + 1;
	}

	/**
	 * @param show flag passed on to the row binding as showDialogView
	 */
	public void showDialogView(boolean show) {
		// Only rows bound after this call see the new value; rows already on screen keep the old
		// one until rebound.
		showDialog = show;

	}

}
