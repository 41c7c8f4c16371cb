package com.belrazo.binder.ui.widget.uitableview.model;

/**
 * NONE hides the accessory view. The other values show it with a matching image.
 */
public enum AccessoryType {
	/** none value */
	NONE,
	/** disclosure indicator accessory view */
	DISCLOSURE,
	/** checkmark accessory view */
	CHECKMARK;
}
