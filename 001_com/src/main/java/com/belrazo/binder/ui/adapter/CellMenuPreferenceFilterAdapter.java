/*
 * Filters cell menu rows by a case-insensitive substring keyword matched against each row's label,
 * detail and subtitle text. On the first filter pass the current row list is copied into
 * mOriginalValues, and every later pass filters from that copy, so narrowing and then widening the
 * keyword brings rows back. performFiltering builds the matching list, and publishResults swaps it
 * into mObjects and refreshes the list view.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter with filter support.
 */
public class CellMenuPreferenceFilterAdapter extends CellMenuPreferenceAdapter implements Filterable {
	/**
	 * Result for an empty, non-null keyword: true shows every row, false shows none.
	 */
	private boolean matchedIfKeywordEmpty = true;

	public void setMatchedIfKeywordEmpty(boolean bMatchedIfEmpty) {
		matchedIfKeywordEmpty = bMatchedIfEmpty;
	}

	private class KeywordFilter extends Filter {
		/**
		 * Expects the keyword already lowercased by performFiltering; for example keyword "wi"
		 * matches a label "Wi-Fi" because the label is lowercased before indexOf.
		 */
		protected boolean matchesFilter(CellMenuRowItem item, String keyword) {
			if (keyword == null)
				return true;

			if (keyword.length() == 0) {
				return matchedIfKeywordEmpty;
			}
			if (item.mProvidedLabel != null) {
				if (item.mProvidedLabel.toString().toLowerCase().indexOf(keyword) != -1) {
					return true;
				}
			}
			if (item.mProvidedDetail != null) {
				if (item.mProvidedDetail.toString().toLowerCase().indexOf(keyword) != -1) {
					return true;
				}
			}
			if (item.mSubTitleText != null) {
				if (item.mSubTitleText.toString().toLowerCase().indexOf(keyword) != -1) {
					return true;
				}
			}
			return false;
		}

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			// Taken once, under mLock, so the full list is kept after mObjects is replaced by a
			// filtered one.
			if (mOriginalValues == null) {
				synchronized (mLock) {
					mOriginalValues = new ArrayList<CellMenuRowItem>(mObjects);
				}
			}

			String keyword = prefix == null ? null : prefix.toString().toLowerCase();

			final ArrayList<CellMenuRowItem> values;
			synchronized (mLock) {
				values = new ArrayList<CellMenuRowItem>(mOriginalValues);
			}

			final int count = values.size();
			final ArrayList<CellMenuRowItem> newValues = new ArrayList<CellMenuRowItem>();

			for (int i = 0; i < count; i++) {
				final CellMenuRowItem value = values.get(i);
				if (matchesFilter(value, keyword)) {
					newValues.add(value);
				}
			}

			results.values = newValues;
			results.count = newValues.size();

			return results;
		}

		@Override
		protected void publishResults(CharSequence arg0, FilterResults results) {
			mObjects = (List<CellMenuRowItem>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}

		}
	}

	/**
	 * Ctor.
	 */
	public CellMenuPreferenceFilterAdapter(final Context context) {
		super(context);

	}

	@Override
	public Filter getFilter() {
		return new KeywordFilter();
	}
}
