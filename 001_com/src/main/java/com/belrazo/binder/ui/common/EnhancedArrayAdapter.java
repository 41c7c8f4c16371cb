/*
 * Backs a BaseAdapter with a List that subclasses may read or replace. The add, insert, remove,
 * clear and sort methods change the list under mLock and then notify the list view unless
 * notifying is paused. getView reuses a recycled row when one is given, otherwise asks newView for
 * one by view type, and always lets bindView fill it.
 */
package com.belrazo.binder.ui.common;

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
 * An array-backed list adapter whose list, lock and inflater are open to subclasses. Rows are made
 * by {@link #newView} when no view can be reused and filled by {@link #bindView}. Changes notify
 * the list at once unless {@link #setNotifyOnChange} turned that off; a call to
 * {@link #notifyDataSetChanged()} turns it back on.
 */
public abstract class EnhancedArrayAdapter<T> extends BaseAdapter {
    /**
     * Guards mObjects (and a subclass's copies of it) against a filter running on another thread.
     */
    protected final Object mLock = new Object();
    protected List<T> mObjects;
    protected LayoutInflater mInflater;
    private final Context mContext;
    /**
     * Example: setNotifyOnChange(false) followed by three add calls gives no redraw; one
     * notifyDataSetChanged call then redraws once and turns automatic notifying back on.
     */
    private boolean mNotifyOnChange = true;

    public EnhancedArrayAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    protected EnhancedArrayAdapter(Context context, List<T> objects) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // The list is used as given, not copied, so changes the caller makes to the same list show
        // in the adapter after the next notify.
        mObjects = objects;
    }

    public void add(T object) {
        synchronized (mLock) {
            mObjects.add(object);
        }
        // Notified outside the lock, so observer callbacks never run while mLock is held.
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> collection) {
        synchronized (mLock) {
            mObjects.addAll(collection);
        }
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    public void insert(T object, int index) {
        synchronized (mLock) {
            mObjects.add(index, object);
        }
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    public void remove(T object) {
        synchronized (mLock) {
            mObjects.remove(object);
        }
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    public void clear() {
        synchronized (mLock) {
            mObjects.clear();
        }
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    public void sort(Comparator<? super T> comparator) {
        synchronized (mLock) {
            Collections.sort(mObjects, comparator);
        }
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    public boolean contains(T object) {
        synchronized (mLock) {
            return mObjects.contains(object);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        mNotifyOnChange = true;
    }

    public void setNotifyOnChange(boolean notifyOnChange) {
        mNotifyOnChange = notifyOnChange;
    }

    public boolean isNotifyOnChange() {
        return mNotifyOnChange;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public T getItem(int position) {
        // Throws for a position outside 0 to getCount()-1, as List.get does.
        return mObjects.get(position);
    }

    public int getPosition(T item) {
        return mObjects.indexOf(item);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items are inserted or removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Only a null convertView costs a newView call. A reused row may have been filled for
        // another item, so bindView below always refills it.
        if (view == null) {
            view = newView(mContext, position, parent, getItemViewType(position));
        }
        bindView(view, mContext, position);
        return view;
    }

    /**
     * Makes a new row; the last argument is the row's view type.
     */
    protected abstract View newView(Context context, int position, ViewGroup parent, int resource);

    /**
     * Fills a row made earlier by newView with the item at position.
     */
    protected abstract void bindView(View view, Context context, int position);
}
