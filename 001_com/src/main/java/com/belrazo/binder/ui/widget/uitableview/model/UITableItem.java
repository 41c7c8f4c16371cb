/*
 * Holds the text that every table item shares. It flags itself changed through
 * java.util.Observable when a title, subtitle or resource id setter gets a different value.
 * setChanged only marks the item, so observers hear of a change only when notifyObservers is
 * called, which none of these methods does.
 */
package com.belrazo.binder.ui.widget.uitableview.model;

import android.text.TextUtils;

import java.util.Observable;

public abstract class UITableItem extends Observable{
    private String title;
    private String subtitle;

    private int titleResId;
    private int subtitleResId;
    private int textColor;

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        // TextUtils.equals treats null and "" as different, so changing the title from null to ""
        // flags a change.
        if(!TextUtils.equals(this.title, title)) {
            super.setChanged();
        }
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        if(!TextUtils.equals(this.subtitle, subtitle)) {
            super.setChanged();
        }
        this.subtitle = subtitle;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public void setTitleResId(int titleResId) {
        // Resource ids are compared with a plain !=, so setting the same id again does not flag a
        // change.
        if(this.titleResId != titleResId) {
            super.setChanged();
        }
        this.titleResId = titleResId;
    }

    public int getSubtitleResId() {
        return subtitleResId;
    }

    public void setSubtitleResId(int subtitleResId) {
        if(this.subtitleResId != subtitleResId) {
            super.setChanged();
        }
        this.subtitleResId = subtitleResId;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        // The text color is stored without flagging a change.
        this.textColor = textColor;
    }

    /**
     * Assigns the field directly rather than going through setTitle, so a new item starts
     * unflagged even when it has a title.
     */
    public UITableItem(String title) {
        this.title = title;
    }

    public UITableItem() {

    }
}
