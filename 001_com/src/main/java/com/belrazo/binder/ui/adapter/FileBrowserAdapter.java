/*
 * Adds two stored values to the list adapter for browsing: an entry name and one folder entry of
 * the item type. They are only set and returned here; subclasses supply the rest.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;

import com.belrazo.binder.ui.common.EnhancedArrayAdapter;

public abstract class FileBrowserAdapter<T> extends EnhancedArrayAdapter<T> {
	private String entryName;
	private T folderEntry;

	public FileBrowserAdapter(Context context) {
		super(context);
	}

	public String getEntryName() {
		return entryName;
	}

	public void setEntryName(String entryName) {
		this.entryName = entryName;
	}

	public T getFolderEntry() {
		return folderEntry;
	}

	public void setFolderEntry(T folderEntry) {
		this.folderEntry = folderEntry;
	}
}
