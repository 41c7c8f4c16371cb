/*
 * Holds the data for one table cell: an accessory, a left image given as a Bitmap, resource id or
 * path, a right image path, an id, a tag, and checked and enabled state. Only leftImgPath, checked
 * and the inherited text setters flag the Observable as changed; the other setters here store
 * their value without flagging.
 */
package com.belrazo.binder.ui.widget.uitableview.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

public class UITableCellItem extends UITableItem {
	/**
	 * A new cell shows a disclosure indicator unless a constructor or setAccessory replaces it.
	 */
	private AccessoryType accessory = AccessoryType.DISCLOSURE; // default
																// DISCLOSURE
																// accessory
	private Bitmap bitmapForImageLeft;
	private int resImgLeft;
	private int id;
	private String leftImgPath;
	private String rightImgPath;

	private Object tag;

	private boolean checked;
	/**
	 * Cells start enabled; checked starts false.
	 */
	private boolean enabled = true;

    public UITableCellItem() {

    }

    /**
     * The no-arg parent constructor leaves the title null, so setTitle flags a change here only
     * when the given title is non-null.
     */
    public UITableCellItem(String title, AccessoryType accessory, Bitmap imgIconLeft) {
        setTitle(title);
        this.accessory = accessory;
        this.bitmapForImageLeft = imgIconLeft;
    }
	
	public UITableCellItem(String title, AccessoryType accessory, int resImgLeft) {
		setTitle(title);
		this.accessory = accessory;
		this.resImgLeft = resImgLeft;
	}

	public AccessoryType getAccessory() {
		return accessory;
	}

	public void setAccessory(AccessoryType accessory) {
		this.accessory = accessory;
	}

	public void setBitmapForImageLeft(Bitmap imgLeft) {
		this.bitmapForImageLeft = imgLeft;
	}

	public Bitmap getBitmapForImageLeft() {
		return this.bitmapForImageLeft;
	}

	public void setResImgLeft(int id) {
		this.resImgLeft = id;
	}

	public int getResImgLeft() {
		return this.resImgLeft;
	}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLeftImgPath() {
        return leftImgPath;
    }

    public void setLeftImgPath(String leftImgPath) {
        // Compares with TextUtils.equals, so null against null counts as equal and does not flag a
        // change.
        if(!TextUtils.equals(this.leftImgPath, leftImgPath)) {
            super.setChanged();
        }
        this.leftImgPath = leftImgPath;
    }

    public String getRightImgPath() {
        return rightImgPath;
    }

    public void setRightImgPath(String rightImgPath) {
        this.rightImgPath = rightImgPath;
    }

    public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return this.tag;
	}

    public boolean isChecked() {
        return checked;
    }

    /**
     * Flags a change only when the value flips, so false→true flags it while true→true does not.
     */
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            super.setChanged();
        }
        this.checked = checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
