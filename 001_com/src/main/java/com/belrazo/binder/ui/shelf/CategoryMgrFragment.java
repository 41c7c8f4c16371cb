/*
 * Shows the user's categories in a drag-sortable list and offers rename and delete for the ones
 * that allow it. The presenter, created in onCreate and bound in onViewCreated, supplies the list
 * through setListItems. Tapping a row opens its context menu, the menu opens an
 * AlertDialogFragment, and that dialog calls back into this fragment for its body and its positive
 * button. Rename and delete requests go to the presenter with a category rebuilt from the dialog's
 * extras.
 */
package com.belrazo.binder.ui.shelf;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.mobeta.android.dslv.DragSortListView;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.List;

/**
 * Lists categories for reordering, renaming and deleting
 */
public class CategoryMgrFragment extends MXListFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SimpleBarConfigurationFactory, CategoryMgrView {
    public static final String TAG = "category_mgr_fragment";


    /**
     * Null until onViewCreated; setListItems and the menu handlers check it before use.
     */
    private CategoryMgrListAdapter listAdapter = null;
    private CategoryMgrPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new CategoryMgrPresenterImpl();
        // Starts with no data; the category list comes from the presenter once the view is bound.
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_mgr, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listAdapter = new CategoryMgrListAdapter(getActivity());
        getListView().setAdapter(listAdapter);
        // getListView casts to DragSortListView, so the layout's list must be one.
        DragSortListView list = getListView();
        list.setDropListener(dragListener);
        if(presenter != null) {
            // The adapter is created first, so setListItems has a place to put the items the
            // presenter sends.
            presenter.onViewCreate(this);
        }

        // Context menus and row taps both route through this fragment, and a tap opens the same
        // menu a long press would.
        list.setOnCreateContextMenuListener(this);
        list.setOnItemClickListener(this);
    }

    @Override
    public DragSortListView getListView() {
        return (DragSortListView)super.getListView();
    }
    @Override
    public void onDestroyView() {
        if(this.presenter != null) {
            this.presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        SimpleBarConfiguration barConfig = new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Categories);
                actionbar.showRightButtonAsNormal(R.string.Close);
            }
        };

        return barConfig;
    }

    @Override
    public void setListItems(List<UserCategory> items) {
        if (listAdapter != null && items != null) {
            // Items are shown in the order received, with a single redraw at the end.
            listAdapter.setNotifyOnChange(false);
            listAdapter.clear();
            listAdapter.addAll(items);
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The right bar button, labelled Close, ends the screen.
        if (R.id.btn_right_text == id) {
            close();
        }
    }

    /**
     * Moves the dragged category inside the adapter by removing it and then inserting it. Example:
     * a drag from 0 to 2 takes the first item out, shifting the rest up, and puts it at index 2. A
     * drop onto its own slot changes nothing.
     */
    private DragSortListView.DropListener dragListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                UserCategory item = listAdapter .getItem(from);
                listAdapter .remove(item);
                listAdapter .insert(item, to);


            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        parent.showContextMenuForChild(view);
    }

    public void onCancel() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    public void close() {
        onCancel();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int p = info.position;


        if(listAdapter != null ) {
            UserCategory category = listAdapter.getItem(p);
            // Default, org and team categories get no entries, so the menu is empty for them.
            if(category != null && !category.isDefault()&& !category.isOrg() && !category.isTeam()) {
                // Group 14 marks these entries; item id 1 is rename and 0 is delete, and
                // onContextItemSelected matches on both.
                menu.add(14, 1, 0, R.string.Rename);
                menu.add(14, 0, 0, R.string.Delete);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        int groupId = item.getGroupId();
        // Only group 14 is handled here, and the superclass result is returned in every case.
        if (groupId == 14) {
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
            int id = item.getItemId();
            switch (id) {
                case 0:
                    if (listAdapter != null ) {
                        UserCategory category =  listAdapter.getItem(menuInfo.position);
                        showDeleteDialog(category);
                    }
                    break;
                case 1:
                    if (listAdapter != null ) {
                        UserCategory category =  listAdapter.getItem(menuInfo.position);
                        showRenameDialog(category);
                    }
                    break;
            }
        }

        return super.onContextItemSelected(item);
    }

    private void showRenameDialog(final UserCategory category) {
        if(category == null) {
            return;
        }

        // Default and org categories are turned away here as well.
        if(category.isDefault() || category.isOrg()) {
            return;
        }

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Rename_Category);
        // The fragment supplies the dialog body through getView and handles its buttons.
        builder.setView(this);
        // set positive button
        builder.setPositiveButton(R.string.Rename
                , this);

        // set negative button
        builder.setNegativeButton(R.string.cancel, this);



        // The dialog keeps only the object id and the id, which getCategoryFromDialog reads back.
        Bundle extras = new Bundle();
        extras.putString("objectId", category.getObjectId());
        extras.putString("itemId", category.getId());
        builder.setExtras(extras);

        showDialog(builder.create(), "rename_category");
    }

    private void showDeleteDialog(final UserCategory category) {
        if(category == null) {
            return;
        }

        if(category.isDefault() || category.isOrg()) {
            return;
        }

        String itemName = category.getName();
        // The category name is formatted into the confirmation message.
        String message = getString(R.string.Delete_category, itemName);

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);

        Bundle extras = new Bundle();
        extras.putString("objectId", category.getObjectId());
        extras.putString("itemId", category.getId());
        builder.setExtras(extras);

        showDialog(builder.create(), "delete_category");
    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        // Only the rename dialog gets a custom body: an edit field whose text is fully selected,
        // so typing replaces it. Any other tag gets null.
        String tag = dialog.getTag();
        LayoutInflater inflater = getActivity().getLayoutInflater();

        if("rename_category".equals(tag)) {
            View view = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText etName = (EditText) view.findViewById(R.id.editText);
            UserCategory category = getCategoryFromDialog(dialog);
            if(category != null) {
                etName.setText(category.getName());
                etName.selectAll();
            }
            return view;
        }

        return null;
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if("rename_category".equals(tag)) {
            UserCategory category = getCategoryFromDialog(dialog);
            // The new name is read from the dialog's edit field, and onRenameCategory ignores it
            // when empty.
            EditText etName = (EditText)dialog.getDialog().findViewById(R.id.editText);
            String name = etName.getText().toString();
            if(category != null) {
                onRenameCategory(category, name);
            }
        }
        else if ("delete_category".equals(tag)) {
            UserCategory category = getCategoryFromDialog(dialog);
            if(category != null && this.presenter != null) {
                this.presenter.deleteCategory(category);
            }
        }

    }

    /**
     * Builds a new UserCategory that carries only the object id and id from the dialog's
     * arguments; its other fields stay at their defaults.
     */
    private UserCategory getCategoryFromDialog(AlertDialogFragment dialog) {
        Bundle extras = dialog.getArguments();
        String groupId = extras.getString("objectId");
        String itemId = extras.getString("itemId");
        UserCategory userCategory = new UserCategory();
        userCategory.setObjectId(groupId);
        userCategory.setId(itemId);
        return userCategory;
    }

    protected void onRenameCategory(final UserCategory userCategory, final String newCategoryName) {
        // A null or empty name is ignored, so clearing the field and confirming does nothing.
        if (TextUtils.isEmpty(newCategoryName)) {
            return;
        }

        if(userCategory == null) {
            return;
        }

        if(this.presenter != null) {
            this.presenter.renameCategory(userCategory, newCategoryName);
        }
    }
}
