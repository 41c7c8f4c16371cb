/*
 * Remembers which ViewHolder currently shows each adapter position, using weak references so the
 * cache never keeps a recycled or detached holder alive. A lookup returns a holder only if it
 * still reports the same position, and it evicts the entry otherwise. getAllHolders collects the
 * live holders by making one such checked lookup per stored position.
 */
package com.belrazo.binder.ui.files;

import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps weak references to visible ViewHolders. Enables ViewHolder
 * lookups by adapter position.
 */
class HolderCache {
    private SparseArray<WeakReference<SelectableHolder>> holdersByPosition;

    public HolderCache() {
        holdersByPosition = new SparseArray<>();
    }


    public SelectableHolder getHolder(int position) {
        WeakReference<SelectableHolder> ref = holdersByPosition.get(position);
        if (ref == null) {
            return null;
        }
        SelectableHolder holder = ref.get();
        // A collected holder, or one that RecyclerView has since rebound to another position,
        // makes the entry stale, so it is dropped here.
        if (holder != null && holder.getPosition() == position) {
            return holder;
        } else {
            holdersByPosition.remove(position);
            return null;
        }
    }

    public void putHolder(SelectableHolder holder, int position) {
        holdersByPosition.put(position, new WeakReference<>(holder));
    }

    public List<SelectableHolder> getAllHolders() {
        List<SelectableHolder> holders = new ArrayList<>();

        // The size is read again on every pass because getHolder can remove entries while the loop
        // runs.
        for (int i = 0; i < holdersByPosition.size(); i++) {
            int key = holdersByPosition.keyAt(i);
            SelectableHolder holder = getHolder(key);
            if (holder != null) {
                holders.add(holder);
            } else {
                // The stale entry was removed, so the next entry now sits at this index.
                i--;
            }
        }

        return holders;
    }

}
