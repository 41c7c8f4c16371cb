package com.belrazo.binder.ui.files;

/**
 * Selection contract for list holders. The selected state is the activated state. HolderCache
 * relies on getPosition to tell whether a cached holder still sits at its key.
 */
public interface SelectableHolder {

    /**
     * Checks if this holder supports the selectable mode.
     *
     * @return true if this holder supports selectable mode; false otherwise.
     */
    boolean isSelectable();

    /**
     * Switches the selectable mode of this holder.
     *
     * @param IsSelectable whether this holder can be selected
     */
    void setSelectable(boolean IsSelectable);

    /**
     * Returns the activation state of this holder.
     *
     * @return true if the holder is in the "Activated" state
     */
    boolean isActivated();

    /**
     * Activate or deactivate this section
     *
     * @param isActivated
     */
    void setActivated(boolean isActivated);

    /**
     * Returns this holder's position in its list.
     *
     * @return The position in the list of this holder
     */
    int getPosition();

    /**
     * Returns The id that associates with the holder.
     *
     * @return The id
     */
    long getItemId();
}
