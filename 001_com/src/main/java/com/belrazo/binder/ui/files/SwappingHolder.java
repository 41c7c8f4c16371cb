/*
 * A holder that tracks whether it is in selection mode and keeps one background for that mode and
 * one for default mode. Each setter applies its drawable at once only when the holder is already
 * in the matching mode. setSelectable swaps the background only when the mode actually changes.
 * The activated state is not stored here but read from and written to itemView.
 */
package com.belrazo.binder.ui.files;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A ViewHolder that keeps separate background drawables for selection
 * mode and default mode.
 */
public class SwappingHolder extends MultiSelectorBindingHolder implements SelectableHolder {
    /**
     * Starts false, so the default background is the one applied until setSelectable(true) is
     * called.
     */
    private boolean selectionMode = false;

    /**
     * background for holder when in selection mode and active
     */
    private Drawable selectionModeBackground;

    /**
     * background for holder when not in selection mode
     */
    private Drawable defaultModeBackground;

    public SwappingHolder(View itemView, MultiSelector multiSelector) {
        super(itemView, multiSelector);
    }

    public SwappingHolder(View itemView) {
        // Builds the holder without a MultiSelector by passing null to the main constructor.
        this(itemView, null);
    }

    public Drawable getSelectionModeBackgroundDrawable() {
        return selectionModeBackground;
    }

    public void setSelectionModeBackgroundDrawable(Drawable selectionModeBackgroundDrawable) {
        selectionModeBackground = selectionModeBackgroundDrawable;
        if (selectionMode) {
            itemView.setBackgroundDrawable(selectionModeBackgroundDrawable);
        }
    }

    public Drawable getDefaultModeBackgroundDrawable() {
        return defaultModeBackground;
    }

    public void setDefaultModeBackgroundDrawable(Drawable defaultModeBackgroundDrawable) {
        defaultModeBackground = defaultModeBackgroundDrawable;
        if (!selectionMode) {
            itemView.setBackgroundDrawable(defaultModeBackground);
        }
    }

    @Override
    public boolean isActivated() {
        return itemView.isActivated();
    }

    @Override
    public void setActivated(boolean activated) {
        itemView.setActivated(activated);
    }

    @Override
    public boolean isSelectable() {
        return selectionMode;
    }

    @Override
    public void setSelectable(boolean selectable) {
        // The change is computed before the field is overwritten, so calling this with the current
        // mode leaves the background alone.
        boolean changed = selectable != selectionMode;
        selectionMode = selectable;
        if (changed) {
            itemView.setBackgroundDrawable(selectionMode ? selectionModeBackground : defaultModeBackground);
        }
    }

}
