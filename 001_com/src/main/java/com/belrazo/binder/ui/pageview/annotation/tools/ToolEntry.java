/*
 * Holds one annotation tool's numeric id, whether the user has it switched on, and a settable view
 * id.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

public class ToolEntry {
    private int id;//Tool's id
    private boolean active;//Is the tool active

    private int viewId;

    public ToolEntry(int id, boolean active) {
        this.id = id;
        this.active = active;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    /**
     * Every entry reports enabled; there is no per-tool disabled state.
     */
    public boolean isEnabled() {
        return true;
    }
}
