/*
 * Wraps the list view built by the parent file browser fragment in a pull-to-refresh layout and
 * returns that layout as the fragment's content view. The layout exists only once onCreateView has
 * run, so the setter and getter methods must not be called before then. The fragment registers
 * itself as the refresh listener, but its onRefresh does nothing, so subclasses must override it
 * or install another listener. The inner layout starts a refresh only when the list is hidden or
 * already scrolled to its top.
 */
package com.belrazo.binder.ui.common;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrazo.binder.R;

public abstract class SwipeRefreshFileBrowserFragment<T> extends FileBrowserFragment<T>
		implements SwipeRefreshLayout.OnRefreshListener {
	private SwipeRefreshLayout refreshLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View listFragmentView = super.onCreateView(inflater, container, savedInstanceState);

		// Now create a SwipeRefreshLayout to wrap the fragment's content view
		refreshLayout = new ScrollAwareSwipeRefreshLayout(container.getContext());

		// Add the list fragment's content view to the SwipeRefreshLayout, making sure that it fills
		// the SwipeRefreshLayout
		refreshLayout.addView(listFragmentView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		// Make sure that the SwipeRefreshLayout will fill the fragment
		refreshLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// Default spinner colours. Subclasses can replace them later through
		// setColorSchemeResources.
		refreshLayout.setColorSchemeResources(new int[] {
				R.color.light_blue,
				R.color.holo_green_light,
				R.color.holo_orange_light,
				R.color.holo_purple});
		// Until a subclass overrides onRefresh or calls setOnRefreshListener, a pull shows the
		// spinner but starts no work.
		refreshLayout.setOnRefreshListener(this);

		// Return the SwipeRefreshLayout as this fragment's content view
		return refreshLayout;
	}

	/**
	 * Replaces the fragment itself as the listener, so this fragment's onRefresh is then no longer
	 * called.
	 */
	public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
		refreshLayout.setOnRefreshListener(listener);
	}

	public boolean isRefreshing() {
		return refreshLayout.isRefreshing();
	}

	public void setRefreshing(boolean refreshing) {
		refreshLayout.setRefreshing(refreshing);
	}

	public void setColorSchemeResources(int colorRes1, int colorRes2, int colorRes3, int colorRes4) {
		refreshLayout.setColorSchemeResources( new int[] {
				colorRes1, colorRes2, colorRes3, colorRes4});
	}


	public SwipeRefreshLayout getSwipeRefreshLayout() {
		return refreshLayout;
	}

	@Override
	public void onRefresh() {
	}

	private class ScrollAwareSwipeRefreshLayout extends SwipeRefreshLayout {

		public ScrollAwareSwipeRefreshLayout(Context context) {
			super(context);
		}

		/**
		 * A true result lets the list consume the downward drag instead of starting a refresh. A
		 * hidden list, such as when another view stands in for an empty list, always yields false,
		 * so the pull refreshes.
		 */
		@Override
		public boolean canChildScrollUp() {
			ListView listView = getListView();
			if (listView.getVisibility() == View.VISIBLE) {
				return canListViewScrollUp(listView);
			} else {
				return false;
			}
		}

	}

	/**
	 * On API 14 and up, asks the view whether it can scroll up by a negative offset. On older
	 * versions it compares positions: an empty list gives false, and a first visible position
	 * above 0 gives true. With position 0, a first child whose top is -5 and a top padding of 0,
	 * the list is partly scrolled and gives true.
	 */
	private static boolean canListViewScrollUp(ListView listView) {
		if (android.os.Build.VERSION.SDK_INT >= 14) {
			return ViewCompat.canScrollVertically(listView, -1);
		} else {
			return listView.getChildCount() > 0 &&
					(listView.getFirstVisiblePosition() > 0 || listView.getChildAt(0)
							.getTop() < listView.getPaddingTop());
		}
	}
}
