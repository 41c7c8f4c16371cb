/*
 * Pairs an id with an icon resource id and an optional title for one search tag; the title stays
 * null until setTitle is called.
 */
package com.belrazo.binder.ui.vo;

public class SearchTag {
    private int id;
    private int iconResId;
    private String title;

    public SearchTag(int id, int iconResId) {
        this.id = id;
        this.iconResId = iconResId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int id) {
        this.iconResId = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
