/*
 * Abstract base for list holders that share one MultiSelector, which is passed in at construction.
 * Subclasses can route their taps through it to decide between selecting and opening.
 */
package com.belrazo.binder.ui.files;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView holder that knows the {@link MultiSelector} deciding whether a tap on it selects
 * (in selection mode) or opens.
 */
public abstract class MultiSelectorBindingHolder extends RecyclerView.ViewHolder implements SelectableHolder {
    /**
     * The same instance is shared by the list's other holders, so a change made through it affects
     * them all.
     */
    protected final MultiSelector mMultiSelector;

    public MultiSelectorBindingHolder(View itemView, MultiSelector multiSelector) {
        super(itemView);
        this.mMultiSelector = multiSelector;
    }
}
