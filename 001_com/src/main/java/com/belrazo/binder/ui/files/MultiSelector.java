/*
 * Selection state for RecyclerView holders. The selectable flag turns selection mode on, a
 * SparseBooleanArray records the selected positions, and tapSelection, called from a holder's
 * click, flips one position and tells the holder its new state.
 */
package com.belrazo.binder.ui.files;

import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection state of a list in selection mode: whether the list is selectable and which
 * positions are selected. Positions are kept in increasing order.
 */
public class MultiSelector {
    /**
     * Only true entries are stored, because deselecting deletes the key; so the array's size
     * equals the number of selected positions.
     */
    private final SparseBooleanArray selections = new SparseBooleanArray();
    private boolean selectable;

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Selection is keyed by position alone.
     */
    public void setSelected(int position, long id, boolean isSelected) {
        if (isSelected) {
            selections.put(position, true);
        } else {
            selections.delete(position);
        }
    }

    public boolean isSelected(int position, long id) {
        // A position that was never selected, or was deselected, reads as false.
        return selections.get(position);
    }

    public void clearSelections() {
        selections.clear();
    }

    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<Integer>();
        // SparseBooleanArray keeps its keys sorted, so the list comes out ascending: selecting 5
        // and then 2 gives [2, 5].
        for (int i = 0; i < selections.size(); i++) {
            if (selections.valueAt(i)) {
                positions.add(selections.keyAt(i));
            }
        }
        return positions;
    }

    /**
     * In selection mode, toggles the holder's item and shows the new state on the holder
     * (activated); returns true. Outside selection mode does nothing and returns false, so the
     * tap can be taken as a plain click.
     */
    public boolean tapSelection(SelectableHolder holder) {
        if (!selectable) {
            return false;
        }
        int position = holder.getPosition();
        long id = holder.getItemId();
        // The new state is the opposite of the stored one. The holder is given the same value, so
        // its look matches what is stored.
        boolean selected = !isSelected(position, id);
        setSelected(position, id, selected);
        holder.setActivated(selected);
        return true;
    }
}
