/*
 * Filters synchronously: every change to mOriginalValues is followed under mLock by
 * refreshShowing, which rebuilds mShowingObjects from it with the stored prefix. getCount,
 * getItem, getPosition and getView all read the shown list, so every position is a position among
 * the filtered items.
 */
package com.belrazo.binder.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A list adapter that keeps all its items in mOriginalValues and shows, in mShowingObjects, those
 * that pass the current filter ({@link #filter(String)} and {@link #isMatched}). Every change is
 * made to all items and the shown items follow it at once. {@link #sort()} orders the items by
 * {@link #getComparator()}; a null comparator keeps the order in which they were added. Rows are
 * made by newView and filled by bindView.
 */
public abstract class FilterableDynamicArrayAdapter<T> extends BaseAdapter {
    /**
     * Guards both lists and mPrefix while they change.
     */
    protected final Object mLock = new Object();
    protected List<T> mOriginalValues = new ArrayList<T>();
    /**
     * Replaced by a new list on every refresh, and edited in place only by clear().
     */
    protected List<T> mShowingObjects = new ArrayList<T>();
    protected LayoutInflater mInflater;
    private final Context mContext;
    /**
     * Never null: filter() turns null into "" so isMatched always gets a string.
     */
    private String mPrefix = "";
    /**
     * Checked after each change; notifyDataSetChanged sets it back to true.
     */
    private boolean mNotifyOnChange = true;

    public FilterableDynamicArrayAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * True when the item is shown under the given filter text (never null, may be empty).
     */
    public abstract boolean isMatched(T object, String prefixString);

    /**
     * The order of the items, or null to keep the order in which they were added.
     */
    protected abstract Comparator<? super T> getComparator();

    protected abstract View newView(Context context, int position, ViewGroup parent, int resource);

    protected abstract void bindView(View view, Context context, int position);

    /**
     * Shows only the items that match the prefix; an empty or null prefix is passed on as "".
     */
    public void filter(String prefix) {
        synchronized (mLock) {
            mPrefix = prefix == null ? "" : prefix;
            refreshShowing();
        }
        // Always notifies, whatever mNotifyOnChange holds.
        notifyDataSetChanged();
    }

    /**
     * Orders all items by getComparator(). The list is not notified; callers do that.
     */
    public void sort() {
        Comparator<? super T> comparator = getComparator();
        // A null comparator leaves the items in the order they were added and skips the refresh
        // too.
        if (comparator == null) {
            return;
        }
        synchronized (mLock) {
            Collections.sort(mOriginalValues, comparator);
            refreshShowing();
        }
    }

    public void sort(Comparator<? super T> comparator) {
        synchronized (mLock) {
            Collections.sort(mOriginalValues, comparator);
            refreshShowing();
        }
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    public void add(T object) {
        synchronized (mLock) {
            mOriginalValues.add(object);
            refreshShowing();
        }
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> collection) {
        synchronized (mLock) {
            mOriginalValues.addAll(collection);
            refreshShowing();
        }
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    public void insert(T object, int index) {
        synchronized (mLock) {
            mOriginalValues.add(index, object);
            refreshShowing();
        }
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    public void remove(T object) {
        synchronized (mLock) {
            // Removes only the first item equal to the object.
            mOriginalValues.remove(object);
            refreshShowing();
        }
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    public void clear() {
        synchronized (mLock) {
            mOriginalValues.clear();
            mShowingObjects.clear();
        }
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    private void refreshShowing() {
        List<T> showing = new ArrayList<T>();
        for (T item : mOriginalValues) {
            // Null items are always shown and never passed to isMatched, so implementations need
            // not handle null.
            if (item == null || isMatched(item, mPrefix)) {
                showing.add(item);
            }
        }
        mShowingObjects = showing;
    }

    /**
     * Passing false holds back notifications only until the next notifyDataSetChanged, which turns
     * them back on; e.g. setNotifyOnChange(false), add(a), add(b), notifyDataSetChanged()
     * refreshes the list once.
     */
    public void setNotifyOnChange(boolean notifyOnChange) {
        mNotifyOnChange = notifyOnChange;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        mNotifyOnChange = true;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return mShowingObjects.size();
    }

    @Override
    public T getItem(int position) {
        return mShowingObjects.get(position);
    }

    public int getPosition(T item) {
        return mShowingObjects.indexOf(item);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position among shown items, so an item's id changes whenever the filter or
        // the order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // newView receives getItemViewType(position) as its resource argument; an existing
            // view is reused as is.
            view = newView(mContext, position, parent, getItemViewType(position));
        }
        // Every returned view, new or reused, is bound to the item at this position of the shown
        // list.
        bindView(view, mContext, position);
        return view;
    }
}
