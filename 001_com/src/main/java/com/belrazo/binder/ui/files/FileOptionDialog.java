/*
 * Shows a menu of file-list options as a dialog fragment anchored to the bottom of the screen.
 * newInstance stores seven flags in the arguments Bundle. onCreateView reads these flags to build
 * a SparseIntArray that maps item ids to string resources, and FileOptionAdapter turns that map
 * into rows whose item id is the ITEM_* key. Clicking a row dismisses the dialog and forwards the
 * click, including that id, to the listener registered through setOnItemClickListener. Window
 * gravity and offset are set while the view is built; onStart later sets the dim, size, background
 * and animation.
 */
package com.belrazo.binder.ui.files;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.AndroidUtils;

public class FileOptionDialog extends DialogFragment {
	public static final String ARG_ENABLE_SELECT_FILES = "enableSelectFiles";
	public static final String ARG_ENABLE_SELECT_ALL_FILES = "enableSelectAllFiles";
	public static final String ARG_ENABLE_NEW_FOLDER = "enableNewFolder";
	public static final String ARG_ENABLE_ADD_FILE = "enableAddFile";
	public static final String ARG_SHOW_ADD_FILE = "showAddFile";
	public static final String ARG_SHOW_NEW_FOLDER = "showNewFolder";
	public static final String ARG_IS_FILES_VIEW = "isFilesView";

	/**
	 * These ids are also the SparseIntArray keys, which the array keeps in ascending order, so
	 * rows appear in this numeric order whatever the order of insertion.
	 */
	public static final int ITEM_ADD_FILE = 0;
	public static final int ITEM_NEW_FOLDER = 1;
	public static final int ITEM_SELECT_FILES = 2;
	public static final int ITEM_SELECT_ALL_FILES = 3;

	private ListView listView;
	private OnItemClickListener itemClickListener;

	private class FileOptionAdapter extends ArrayAdapter<String> {
		/**
		 * itemIds[i] holds the ITEM_* key of row i, in parallel with the labels, which are added
		 * in the same key order.
		 */
		private final int[] itemIds;

		public FileOptionAdapter(Context context, SparseIntArray sparse) {
			super(context, R.layout.mx_item_file_option);
			int size = sparse.size();
			itemIds = new int[size];
			for (int i = 0; i < size; i++) {
				itemIds[i] = sparse.keyAt(i);
			}
			for (int i = 0; i < size; i++) {
				super.add(context.getString(sparse.valueAt(i)));
			}
		}

		@Override
		public long getItemId(int position) {
			// Returns the ITEM_* key rather than the position, and the listener receives it as its
			// id argument. Example: with the add-file row left out, row 0 reports id 1
			// (ITEM_NEW_FOLDER).
			return itemIds[position];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = LayoutInflater.from(getContext());
				v = vi.inflate(R.layout.mx_item_file_option, parent, false);
			}

			// Icon, text and enabled state are set on every call because convertView may be a
			// recycled row that showed a different item.
			ImageButton icon = (ImageButton) v.findViewById(R.id.icon);
			icon.setImageResource(getIconRes(position));
			icon.setEnabled(isEnabled(position));

			TextView text = (TextView) v.findViewById(R.id.text);
			text.setText(super.getItem(position));
			text.setEnabled(isEnabled(position));
			return v;
		}

		private int getIconRes(int position) {
			int id = (int)getItemId(position);
			switch (id) {
				case ITEM_ADD_FILE:
					return R.drawable.mx_selector_file_menu_add;
				case ITEM_NEW_FOLDER:
					return R.drawable.mx_selector_file_menu_addfolder;
				case ITEM_SELECT_FILES:
					return R.drawable.mx_files_menu_select_selector;
				case ITEM_SELECT_ALL_FILES:
					return R.drawable.mx_files_menu_selectall_selector;
				default:
					// An unknown id gets resource 0.
					return 0;
			}
		}

		/**
		 * A row whose flag is off is drawn disabled, and ListView does not deliver clicks for
		 * disabled rows.
		 */
		@Override
		public boolean isEnabled(int position) {
			int id = (int)getItemId(position);
			switch (id) {
				case ITEM_ADD_FILE:
					return isAddFileEnabled();
				case ITEM_NEW_FOLDER:
					return isNewFolderEnabled();
				case ITEM_SELECT_FILES:
					return isSelectFilesEnabled();
				case ITEM_SELECT_ALL_FILES:
					return isSelectAllFilesEnabled();
				default:
					return super.isEnabled(position);
			}
		}
	}

	/**
	 * The flags are only stored here. They are read from getArguments() each time they are needed,
	 * so they survive recreation of the fragment.
	 */
	public static FileOptionDialog newInstance(
			boolean enableAddFile,
			boolean enableNewFolder,
			boolean enableSelectFiles,
			boolean enableSelectAllFiles,
			boolean showAddFile,
			boolean showNewFolders,
			boolean isFilesView) {
		FileOptionDialog dialog = new FileOptionDialog();
		Bundle args = new Bundle();
		args.putBoolean(ARG_ENABLE_ADD_FILE, enableAddFile);
		args.putBoolean(ARG_ENABLE_NEW_FOLDER, enableNewFolder);
		args.putBoolean(ARG_ENABLE_SELECT_FILES, enableSelectFiles);
		args.putBoolean(ARG_ENABLE_SELECT_ALL_FILES, enableSelectAllFiles);

		args.putBoolean(ARG_SHOW_ADD_FILE, showAddFile);
		args.putBoolean(ARG_SHOW_NEW_FOLDER, showNewFolders);
		args.putBoolean(ARG_IS_FILES_VIEW,isFilesView);
		dialog.setArguments(args);
		return dialog;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, 16973939);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs after onCreateView, so these attributes are applied on top of the gravity set
		// there. The tablet width of 600 is in pixels.
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.dimAmount = 0.6f;
		if (AndroidUtils.isTablet(ApplicationDelegate.getContext())) {
			layoutParams.width = 600;
		} else {
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(layoutParams);
		// A transparent window background leaves the inflated layout to supply the visible
		// background.
		window.setBackgroundDrawableResource(android.R.color.transparent);

		window.setWindowAnimations(R.style.DialogAnimation);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View dialogView = inflater.inflate(R.layout.mx_file_option_dialog, container, false);
		listView = (ListView) dialogView.findViewById(android.R.id.list);

		SparseIntArray sparseItems = new SparseIntArray();
		// The add-file and new-folder rows need both their show flag and their enable flag, so an
		// option that is shown but disabled is left out rather than greyed.
		if (hasShowAddFile() && isAddFileEnabled()) {
			sparseItems.put(ITEM_ADD_FILE, R.string.Add_File);
		}
		if (hasShowNewFolder() && isNewFolderEnabled()) {
			sparseItems.put(ITEM_NEW_FOLDER, R.string.New_Folder);
		}

		if(isFilesView()){
			if (isSelectFilesEnabled()) {
				sparseItems.put(ITEM_SELECT_FILES, R.string.Select_Files);
			}
			if (isSelectAllFilesEnabled()) {
				sparseItems.put(ITEM_SELECT_ALL_FILES, R.string.Select_All_Files);
			}
		} else {
			sparseItems.put(ITEM_SELECT_FILES, R.string.Select_Pages);
			sparseItems.put(ITEM_SELECT_ALL_FILES, R.string.Select_All_Pages);
		}

		ArrayAdapter<String> adapter = new FileOptionAdapter(getActivity(), sparseItems);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Dismisses first and then forwards the click; if no listener is set, a click only
				// closes the dialog.
				dismiss();

				if (itemClickListener != null) {
					itemClickListener.onItemClick(adapterView, view, position, id);
				}
			}
		});

		// getDialog() is already non-null here because DialogFragment creates its dialog before
		// calling onCreateView.
		updateWindowLayout();

		return dialogView;
	}

	private void updateWindowLayout() {
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		if (AndroidUtils.isTablet(ApplicationDelegate.getContext())) {
			window.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
			// With BOTTOM gravity, y is measured up from the bottom edge, so on tablets the dialog
			// sits one action-bar height above the bottom.
			layoutParams.y = ApplicationDelegate.getDimen(R.dimen.action_bar_height);
		} else {
			window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		}

		window.setAttributes(layoutParams);
	}

	/**
	 * Add-file also needs the global feature flag, so it stays off when the feature config
	 * disables it, even if newInstance asked for it.
	 */
	private boolean isAddFileEnabled() {
		// Each flag accessor returns false when the fragment has no arguments, as happens when it
		// is built with the no-arg constructor instead of newInstance.
		if (getArguments() == null)
			return false;
		return getArguments().getBoolean(ARG_ENABLE_ADD_FILE) && MXUIFeatureConfig.isAddFilesEnable();
	}

	private boolean isNewFolderEnabled() {
		if (getArguments() == null)
			return false;
		return getArguments().getBoolean(ARG_ENABLE_NEW_FOLDER);
	}

	private boolean isSelectFilesEnabled() {
		if (getArguments() == null)
			return false;
		return getArguments().getBoolean(ARG_ENABLE_SELECT_FILES);
	}

	private boolean isSelectAllFilesEnabled() {
		if (getArguments() == null)
			return false;
		return getArguments().getBoolean(ARG_ENABLE_SELECT_ALL_FILES);
	}

	private boolean hasShowAddFile() {
		if (getArguments() == null)
			return false;
		return getArguments().getBoolean(ARG_SHOW_ADD_FILE);
	}

	private boolean hasShowNewFolder() {
		if (getArguments() == null)
			return false;
		return getArguments().getBoolean(ARG_SHOW_NEW_FOLDER);
	}

	private boolean isFilesView() {
		if (getArguments() == null)
			return false;
		return getArguments().getBoolean(ARG_IS_FILES_VIEW);
	}
}
