/*
 * Creates and fills the row views used by the cell menu list. Each factory inflates a layout and
 * sets padding and a background that mark the row as top, bottom, standalone, plain decorated or
 * undecorated. newViewWithHolder then stores a Holder of the row's child views as the view tag.
 * bindView later reads that Holder and copies a CellMenuRowItem's label, value, subtitle, icons,
 * disclosure marker and switch state into it, so one inflated row can be rebound to other items.
 * Header rows use a separate layout with no Holder and are filled by binderHeaderView.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.ImagePathUtil;

public class CellMenuRowAdapter {

	/**
	 * Caches child views looked up once per inflated row; a field stays null when the layout lacks
	 * that id, and the setters below skip null views.
	 */
	public static class Holder {
		public TextView labelView;
		public TextView detailView;
		public ImageView icon;
		public TextView subTitleView;
		public View disclosure;
		public ImageView leftIndicator;
		public ImageView detailIcon;
		public Switch switchView;

		/**
		 * A null text hides the detail view rather than leaving old text from a recycled row;
		 * non-null text is shown in a fixed dark blue.
		 */
		public void setDetailText(CharSequence t) {
			if (detailView != null) {
				if (t != null) {
					detailView.setText(t);
					detailView.setTextColor(Color.rgb(0x21, 0x3f, 0x7d));
					detailView.setVisibility(View.VISIBLE);
					return;
				}
				detailView.setVisibility(View.GONE);
			}
		}

		/**
		 * Does nothing for a null path, so it never hides the icon; hiding is left to showIcon.
		 */
		public void setIcon(CharSequence path) {
			if (icon != null && path != null) {
				icon.setImageURI(ImagePathUtil.toUri(path.toString()));
				icon.setVisibility(View.VISIBLE);
			}
		}

		public void setIconRes(int resId) {
			if (icon != null) {
				icon.setImageResource(resId);
			}

		}

		public void showIcon(boolean bShow) {
			if (icon != null) {
				icon.setVisibility(bShow ? View.VISIBLE : View.GONE);
			}
		}

		public void setLabelText(String t) {
			if (labelView != null) {
				if (t != null) {
					labelView.setText(t);
					labelView.setVisibility(View.VISIBLE);
					return;
				}
				labelView.setVisibility(View.GONE);
			}
		}

		public void setSubTitle(CharSequence t) {
			if (subTitleView != null) {
				if (t != null) {
					subTitleView.setText(t);
					subTitleView.setVisibility(View.VISIBLE);
					return;
				}
				subTitleView.setVisibility(View.GONE);
			}
		}

		public void setChecked(boolean checked) {
			if (switchView != null) {
				switchView.setChecked(checked);
			}
		}

	}

	/**
	 * Looks up the title view on each call since header rows carry no Holder tag.
	 */
	public static void binderHeaderView(View convertView, CellMenuRowItem item) {
		TextView tvHeaderTitle = (TextView) convertView.findViewById(R.id.tv_header_title);
		tvHeaderTitle.setText(item.mHeaderTitle);
	}

	/**
	 * Sets only left and right padding, keeping the row's current top and bottom; res 0 means use
	 * row_cell_padding, otherwise res names the dimension to use.
	 */
	private static void applyPadding(Context context, View container, int res) {
		int padding = context.getResources().getDimensionPixelSize(R.dimen.row_cell_padding);
		if (res != 0) {
			padding = context.getResources().getDimensionPixelSize(res);
		}
		int pBottom = container.getPaddingBottom();
		int pTop = container.getPaddingTop();
		container.setPadding(padding, pTop, padding, pBottom);
	}

	/**
	 * Expects holder to be the Holder stored by newViewWithHolder for this view. labelView,
	 * disclosure and detailIcon are used without null checks, as is icon for non-const items, so
	 * the layout must provide them. Visible properties are set or hidden on each call so a
	 * recycled row does not keep the previous item's state.
	 */
	public static void bindView(View view, Holder holder, CellMenuRowItem item, boolean showDialogView) {

		applyPadding(view.getContext(), view, item.getPaddingResource());

		if (item.getProvidedLabel() != null) {
			holder.labelView.setText(item.getProvidedLabel());
			View ic = holder.disclosure;

			if (item.isDisclosure()) {
				if (item.getDisclosureResId() != 0) {
					ic.setBackgroundResource(item.getDisclosureResId());
				}
				ic.setVisibility(View.VISIBLE);
			} else {
				ic.setVisibility(View.GONE);
			}

		}

		// A text colour of 0 counts as unset and gives black, so fully transparent text cannot be
		// chosen.
		if (item.getTextColor() != 0) {
			holder.labelView.setTextColor(item.getTextColor());
		} else {
			holder.labelView.setTextColor(Color.BLACK);
		}
		holder.labelView.setText(item.getProvidedLabel());
		holder.setDetailText(item.getProvidedValue());

		holder.disclosure.setVisibility(item.isDisclosure() ? View.VISIBLE : View.GONE);
		if (item.getDisclosureResId() != 0) {
			holder.disclosure.setBackgroundResource(item.getDisclosureResId());
		}

		holder.setSubTitle(item.getSubTitle());

		// bind icon

		if (item.getIconPath() != null) {
			holder.setIcon(item.getIconPath());
		}
		// Icon priority is resource id, then path, then default resource, else hidden; for example
		// an item with icon id 0, no path and a nonzero default resource shows the default.
		if (item.getIconResId() != 0) {
			holder.setIconRes(item.getIconResId());
		} else if (item.getIconPath() != null) {
			holder.setIcon(item.getIconPath());
		} else if (item.getDefaultResId() != 0) {
			holder.setIconRes(item.getDefaultResId());
		} else {
			holder.showIcon(false);
		}

		if (holder.icon != null) {
			if (item.isShowIconFrame()) {
				holder.icon.setBackgroundResource(R.drawable.image_frame);
			} else {
				holder.icon.setBackgroundDrawable(null);
			}

		}

		// Non-const items get a square icon sized by row_cell_icon_height; the new RelativeLayout
		// params replace any rules the layout gave the icon.
		if (!item.isConstItem()) {
			int height = holder.icon.getContext().getResources().getDimensionPixelSize(R.dimen.row_cell_icon_height);
			holder.icon.setLayoutParams(new RelativeLayout.LayoutParams(height, height));
		}

		// bind provided icon
		if (item.getProvidedIconRes() == 0) {
			holder.detailIcon.setVisibility(View.GONE);
		} else {
			holder.detailIcon.setVisibility(View.VISIBLE);
			holder.detailIcon.setBackgroundResource(item.getProvidedIconRes());
		}

		CellMenuRowItem.WidgetType type = item.getWidgetType();
		// For any type other than Switch the switch is hidden and its listener cleared.
		if (type == CellMenuRowItem.WidgetType.Switch) {
			holder.switchView.setVisibility(View.VISIBLE);

			// Set even when null, so a recycled row drops the old item's listener before setChecked.
			holder.switchView.setOnCheckedChangeListener(item.getOnCheckedChangeListener());

			holder.setChecked(item.isChecked());
		} else if (holder.switchView != null) {
			holder.switchView.setOnCheckedChangeListener(null);
			holder.switchView.setVisibility(View.GONE);
		}
	}

	/**
	 * Bottom rows get horizontal and bottom padding but no top padding on the outer row, and the
	 * input_bottom background on the inner container.
	 */
	public static View newBottomView(Context context) {

		LayoutInflater inflater = LayoutInflater.from(context);

		View row = inflater.inflate(R.layout.row_cell_menu, null);

		View container = row.findViewById(R.id.layout_row_cell_menu);

		applyBottomPadding(context, row);
		container.setBackgroundResource(R.drawable.input_bottom);

		newViewWithHolder(row);

		return row;
	}

	/**
	 * Replaces all four padding values, so the row's layout top padding becomes 0.
	 */
	private static void applyBottomPadding(Context context, View container) {
		int leftRight = context.getResources().getDimensionPixelSize(R.dimen.row_cell_padding);
		int bottom = context.getResources().getDimensionPixelSize(R.dimen.row_cell_top_padding);
		container.setPadding(leftRight, 0, leftRight, bottom);
	}

	/**
	 * Method to create standalone view.
	 */
	public static View newStandaloneView(Context context) {
		return newTopView(context, true);
	}

	/**
	 * Method to create Top-view.
	 */
	public static View newTopView(Context context) {
		return newTopView(context, false);
	}

	/**
	 * Method to create Top-view.
	 * @param bStandalone flag for standalone view
	 */
	protected static View newTopView(Context context, boolean bStandalone) {
		LayoutInflater inflater = LayoutInflater.from(context);

		View row = inflater.inflate(R.layout.row_cell_menu, null);

		View container = row.findViewById(R.id.layout_row_cell_menu);
		int leftRight = context.getResources().getDimensionPixelSize(R.dimen.row_cell_padding);
		int top = context.getResources().getDimensionPixelSize(R.dimen.row_cell_top_padding);
		// Top padding with zero bottom; the padding goes on the outer row while the background
		// goes on the inner container.
		row.setPadding(leftRight, top, leftRight, 0);

		if (bStandalone) {
			container.setBackgroundResource(R.drawable.input_single);
		} else {
			container.setBackgroundResource(R.drawable.input_top);
		}

		newViewWithHolder(row);

		return row;
	}

	public static View newHeaderView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		// Header rows are inflated without a Holder tag, so bindView must not be used on them.
		View row = inflater.inflate(R.layout.row_cell_header, null);

		return row;
	}

	/**
	 * Create a "row_cell_menu" view with horizontal cell padding.
	 */
	public static View newView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		View row = inflater.inflate(R.layout.row_cell_menu, null);

		int leftRight = context.getResources().getDimensionPixelSize(R.dimen.row_cell_padding);
		row.setPadding(leftRight, 0, leftRight, 0);

		newViewWithHolder(row);

		return row;
	}

	public static View newOriginalView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		View row = inflater.inflate(R.layout.row_cell_menu, null);
		// Undecorated rows drop all outer padding and, through resource id 0, the container
		// background.
		row.setPadding(0, 0, 0, 0);

		View container = row.findViewById(R.id.layout_row_cell_menu);
		container.setBackgroundResource(0);

		newViewWithHolder(row);

		return row;
	}

	/**
	 * Must be called on every row that bindView will receive, since bindView takes its Holder from
	 * the view tag.
	 */
	public static void newViewWithHolder(View row) {

		Holder holder = new Holder();

		holder.labelView = (TextView) row.findViewById(R.id.tv_row_label);
		holder.detailView = (TextView) row.findViewById(R.id.tv_row_provided_value);
		holder.disclosure = row.findViewById(R.id.iv_disclosure_row_simple_text);
		holder.icon = (ImageView) row.findViewById(R.id.iv_icon);
		holder.subTitleView = (TextView) row.findViewById(R.id.tv_row_subtitle);
		holder.leftIndicator = (ImageView) row.findViewById(R.id.iv_left_indicator);
		holder.detailIcon = (ImageView) row.findViewById(R.id.iv_provided_icon);
		holder.switchView = (Switch) row.findViewById(R.id.btn_switch);

		row.setTag(holder);
	}

}
