/*
 * Narrows the EnhancedArrayAdapter's item list through Android's Filter: the first filter run
 * copies the items into mOriginalValues, and each run then rebuilds mObjects from that copy with
 * isMatched. After that first run, add, addAll and insert go only to the full copy, while remove,
 * clear and sort act on both lists. Each of them holds mLock while it changes the lists, then
 * notifies if isNotifyOnChange allows.
 */
package com.belrazo.binder.ui.base;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Filter;
import android.widget.Filterable;

import com.belrazo.binder.ui.common.EnhancedArrayAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * An {@link EnhancedArrayAdapter} that can be narrowed by a filter string. mObjects holds the items
 * shown; once a filter has run, mOriginalValues holds all items and changes go there, to be shown
 * the next time {@link #filter()} runs. {@link #isMatched} decides whether an item passes the
 * current filter string; subclasses may supply their own {@link Filter} in mFilter.
 */
public abstract class FilterableArrayAdapter<T> extends EnhancedArrayAdapter<T> implements Filterable {
    /**
     * Built lazily by getFilter unless a subclass sets its own first.
     */
    protected Filter mFilter;
    /**
     * Also overwritten by each filter run with the text that run was given.
     */
    protected String mFilterString;
    /**
     * Stays null until the first filter run, which is what switches add, addAll and insert over to
     * it.
     */
    protected List<T> mOriginalValues;

    public FilterableArrayAdapter(Context context) {
        super(context);
    }

    public FilterableArrayAdapter(Context context, List<T> objects) {
        super(context, objects);
    }

    public void setFilterString(String filterString) {
        mFilterString = filterString;
    }

    public String getFilterString() {
        return mFilterString;
    }

    /**
     * Filters the items again by the current filter string.
     */
    public void filter() {
        // Filtering runs on the Filter's worker thread; the shown items change only when
        // publishResults runs back on the UI thread.
        getFilter().filter(mFilterString);
    }

    /**
     * True when the item passes the current filter string: by default when its text contains the
     * string, ignoring case. An empty filter string passes every item.
     */
    protected boolean isMatched(T object) {
        if (TextUtils.isEmpty(mFilterString)) {
            return true;
        }
        if (object == null) {
            return false;
        }
        // Both sides are lower-cased in Locale.ENGLISH so the result does not depend on the device
        // language; e.g. filter "Ab" passes an item whose text is "Cable". A null item passes only
        // an empty filter.
        return object.toString().toLowerCase(Locale.ENGLISH)
                .contains(mFilterString.toLowerCase(Locale.ENGLISH));
    }

    /**
     * The text of a filtered item, as the default filter reports it (e.g. to an
     * AutoCompleteTextView); by default the item's own text.
     */
    protected CharSequence convertResultToString(Object resultValue) {
        // A null result becomes an empty string instead of "null".
        return resultValue == null ? "" : resultValue.toString();
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new MatchFilter();
        }
        return mFilter;
    }

    @Override
    public void add(T object) {
        synchronized (mLock) {
            // While a filter is in place the new item goes only into the full list, so it stays
            // hidden until filter() runs again.
            if (mOriginalValues != null) {
                mOriginalValues.add(object);
            } else {
                mObjects.add(object);
            }
        }
        if (isNotifyOnChange()) notifyDataSetChanged();
    }

    @Override
    public void addAll(Collection<? extends T> collection) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.addAll(collection);
            } else {
                mObjects.addAll(collection);
            }
        }
        if (isNotifyOnChange()) notifyDataSetChanged();
    }

    @Override
    public void insert(T object, int index) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                // The index is a position in the full list, not in the filtered list that is
                // shown.
                mOriginalValues.add(index, object);
            } else {
                mObjects.add(index, object);
            }
        }
        if (isNotifyOnChange()) notifyDataSetChanged();
    }

    /**
     * Removes the item from the shown items and from all items.
     */
    @Override
    public void remove(T object) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.remove(object);
            }
            mObjects.remove(object);
        }
        if (isNotifyOnChange()) notifyDataSetChanged();
    }

    @Override
    public void clear() {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.clear();
            }
            mObjects.clear();
        }
        if (isNotifyOnChange()) notifyDataSetChanged();
    }

    @Override
    public void sort(Comparator<? super T> comparator) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                // Sorting both lists keeps the shown items in the same order as the full list they
                // were filtered from.
                Collections.sort(mOriginalValues, comparator);
            }
            Collections.sort(mObjects, comparator);
        }
        if (isNotifyOnChange()) notifyDataSetChanged();
    }

    /**
     * Keeps the items that {@link #isMatched} passes, in their order.
     */
    private class MatchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            List<T> values;
            // The copy is taken under the lock so it matches the lists as a whole; the matching
            // below then runs on that copy without the lock.
            synchronized (mLock) {
                mFilterString = prefix == null ? null : prefix.toString();
                if (mOriginalValues == null) {
                    // The first run takes the current items as the full list; later runs never
                    // read mObjects for their input.
                    mOriginalValues = new ArrayList<T>(mObjects);
                }
                values = new ArrayList<T>(mOriginalValues);
            }
            List<T> newValues = new ArrayList<T>();
            for (T value : values) {
                if (isMatched(value)) {
                    newValues.add(value);
                }
            }
            results.values = newValues;
            results.count = newValues.size();
            return results;
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return FilterableArrayAdapter.this.convertResultToString(resultValue);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // mObjects becomes the new filtered list itself, not a copy of it.
            mObjects = (List<T>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
