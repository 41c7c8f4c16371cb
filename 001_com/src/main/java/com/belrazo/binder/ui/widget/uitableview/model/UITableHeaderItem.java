/*
 * Section header item holding only the inherited title and subtitle data.
 */
package com.belrazo.binder.ui.widget.uitableview.model;

public class UITableHeaderItem extends UITableItem {

    public UITableHeaderItem() {
        super(null);
    }

	public UITableHeaderItem(String title) {
		super(title);
	}
}
