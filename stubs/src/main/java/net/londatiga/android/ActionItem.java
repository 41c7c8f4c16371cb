// Stand-in for net.londatiga.android.ActionItem (QuickAction's action item, not served by any
// registry): an action id with the string resource of its title.
package net.londatiga.android;

public class ActionItem {
    private final int actionId;
    private final int titleResId;

    public ActionItem(int actionId, int titleResId) {
        this.actionId = actionId;
        this.titleResId = titleResId;
    }

    public int getActionId() {
        return actionId;
    }

    /** The title as a string resource id. */
    public int getTitle() {
        // QuickAction's own ActionItem gives its title as a String from getTitle; this stub gives
        // a string resource id instead.
        return titleResId;
    }
}
