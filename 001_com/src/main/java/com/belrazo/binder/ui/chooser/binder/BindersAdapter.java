/*
 * Adapts UserBinder entries for a chooser list, with sorting and text filtering. sort orders the
 * current binder first, then by most recent activity, with ties broken by display title.
 * BinderFilter snapshots the full list once, keeps binders whose display title contains the filter
 * text, and swaps the result into mObjects. Conversation binders get a separate view type.
 */
package com.belrazo.binder.ui.chooser.binder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * @exclude
 *
 * Binders Adapter
 */
public class BindersAdapter extends FilterableArrayAdapter<UserBinder> {
    /**
     * Only stored and returned by isScrolling and setScrolling; nothing else in this class reads
     * it.
     */
    private boolean scrolling = false;
    /**
     * Binder id that recentComparator always moves to the top; empty or null disables that rule.
     */
    private String currentBinderId;

    public BindersAdapter(Context context) {
        super(context);
    }

    public void setCurrentBinderId(String currentBinderId) {
        this.currentBinderId = currentBinderId;
    }

    /**
     * The raw Comparator's compare casts both objects to UserBinder and delegates to
     * compareBinders. The result is descending: -1 puts arg0 first. Example: A has no feed
     * timestamp and updated time 500; B has last feed time 300. A compares with 500 against 300,
     * so A comes first.
     */
    private Comparator<UserBinder> recentComparator = new Comparator() {
        public int compareBinders(UserBinder arg0, UserBinder arg1) {
            if (isCurrentBinder(arg0)) {
                return -1;
            }

            if (isCurrentBinder(arg1)) {
                return 1;
            }

            // for recent on Binder list, sort Binder by discussion last feed time
            long i0 = arg0.getLastFeedTimestamp() > 0 ? arg0.getLastFeedTimestamp() : arg0.getUpdatedTime();
            long i1 = arg1.getLastFeedTimestamp() > 0 ? arg1.getLastFeedTimestamp() : arg1.getUpdatedTime();
            if (i0 > i1)
                return -1;
            else if (i0 < i1)
                return 1;
            else {
                // Equal times fall back to a case-insensitive title comparison. If either title is
                // null, the pair is treated as equal.
                String title0 = BinderUtil.getDisplayTitle(arg0);
                String title1 = BinderUtil.getDisplayTitle(arg1);
                if (title0 != null && title1 != null)
                    return title0.compareToIgnoreCase(title1);
                else
                    return 0;
            }
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareBinders((UserBinder) o1, (UserBinder) o2);
        }
    };

    public void sort() {
        super.sort(recentComparator);
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
    }

    /**
     * Binders with an empty display title never match. An empty mFilterString matches every titled
     * binder. Otherwise the match is a case-insensitive substring test: "Team Alpha" matches
     * "alp". The query comes from mFilterString, not from the filter's constraint argument.
     */
    @Override
    protected boolean isMatched(UserBinder board) {
        String text = BinderUtil.getDisplayTitle(board);
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        if (TextUtils.isEmpty(mFilterString)) {
            return true;
        }

        return text.toLowerCase(Locale.ENGLISH).indexOf(mFilterString.toString().toLowerCase(Locale.ENGLISH)) != -1;
    }

    @Override
    public Filter getFilter() {
        // Created once on first request and reused afterwards.
        if (mFilter == null) {
            mFilter = new BinderFilter();
        }
        return mFilter;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values returned by getItemViewType: 0 for regular binders and missing
        // items, 1 for conversations.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        UserBinder binder = super.getItem(position);
        if (binder == null) {
            return 0;
        }

        if (binder.isConversation()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * On its first run, takes an unfiltered snapshot in mOriginalValues, so later queries filter
     * the full list rather than the previous result. Copies are made under mLock, then matched
     * outside it.
     */
    private class BinderFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            ArrayList<UserBinder> tmpList;

            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<UserBinder>(mObjects);
                }
            }

            // An empty constraint returns a copy of the whole snapshot without calling isMatched,
            // so untitled binders reappear.
            if (constraint == null || constraint.length() == 0) {
                synchronized (mLock) {
                    tmpList = new ArrayList<UserBinder>(mOriginalValues);
                }
                filterResults.values = tmpList;
                filterResults.count = tmpList.size();
            } else {
                constraint.toString().toLowerCase();
                synchronized (mLock) {
                    tmpList = new ArrayList<UserBinder>(mOriginalValues);
                }
                final int size = tmpList.size();

                final ArrayList<UserBinder> newValues = new ArrayList<UserBinder>();
                for (int i = 0; i < size; i++) {
                    final UserBinder value = tmpList.get(i);
                    if (isMatched(value)) {
                        newValues.add(value);
                    }
                }

                filterResults.values = newValues;
                filterResults.count = newValues.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the visible list. An empty result invalidates the data set instead of just
            // notifying that it changed.
            mObjects = (List<UserBinder>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Holds references to a row's child views so they need not be looked up again.
     */
    public class ViewHolder {
        public TextView text;
        public TextView text2;
        public RoundedImageView icon;
        public ImageView accessory;
        public BinderCoverContainer cover;
    }

    /**
     * Compares ids by value with TextUtils.equals; with no current id set, no binder is current.
     */
    private boolean isCurrentBinder(UserBinder binder) {
        if (TextUtils.isEmpty(currentBinderId)) {
            return false;
        }
        return TextUtils.equals(currentBinderId, binder.getBinderId());
    }
}
