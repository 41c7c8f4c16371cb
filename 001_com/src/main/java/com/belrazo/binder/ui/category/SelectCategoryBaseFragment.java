/*
 * Shows the user's categories in a ListView and lets the user pick one. When the
 * enable_edit_category flag is on, it also lets the user create, rename or delete categories
 * through dialogs. onCreate builds the adapter and a CategoryPresenterImpl, and onViewCreated
 * hands this fragment to the presenter as its CategoryView. The presenter then reports back
 * through setListItems, the notify methods and the create callbacks. A chosen or newly created
 * category is announced by posting an ActionEvent with ACTION_CATEGORY_SELECTED on the shared bus.
 * Dialogs call back into this fragment, which tells them apart by their tag.
 */
package com.belrazo.binder.ui.category;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserCategoryVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.List;

import org.parceler.Parcels;

public class SelectCategoryBaseFragment extends MvpFragment<CategoryPresenter> implements
        View.OnClickListener, AdapterView.OnItemClickListener, SimpleBarConfigurationFactory, CategoryView {
    public static final String TAG = "category_mgr_fragment";
    /**
     * Shared with subclasses, which read items from it by list position when posting a selection.
     */
    protected CategoriesViewAdapter mTableViewAdapter;
    protected ListView mTableView;
    /**
     * Built in onCreate; every call on it is null-checked, so a rename, create or delete made
     * before it exists is dropped.
     */
    private CategoryPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so the preselected category is set on the adapter before
        // onViewCreated attaches it to the list.
        initAdapter();

        // Paired with the unregister in onDestroy, so the subscription lasts exactly as long as
        // the fragment.
        BusProvider.getInstance().register(this);


        presenter = new CategoryPresenterImpl();
        // Initialized without arguments; the view is attached later, in onViewCreated.
        presenter.initialize(null);
    }

    protected void initAdapter() {
        mTableViewAdapter = new CategoriesViewAdapter(getActivity(), true);
        // The "UserCategoryVO" argument is optional; when it is present, it is unwrapped with
        // Parceler and converted so the adapter can mark that category as the current selection.
        if (super.getArguments().containsKey("UserCategoryVO")) {
            UserCategoryVO userCategoryVO = Parcels.unwrap(super.getArguments().getParcelable("UserCategoryVO"));
            if (userCategoryVO != null && mTableViewAdapter != null) {
                mTableViewAdapter.setSelectCategory(userCategoryVO.toUserCategory());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (mTableViewAdapter != null) {
            UserCategory uc = mTableViewAdapter.getItem(position);
            if (null != uc) {
                // The screen is dismissed first, then the chosen category is broadcast to bus
                // subscribers.
                onCancel();
                ActionEvent event = new ActionEvent(uc, ActionEvent.ACTION_CATEGORY_SELECTED);
                BusProvider.getInstance().post(event);
            }
        }
    }

    protected void onRenameCategory(UserCategory uc, String categoryName) {
        // Empty names and a missing category are ignored without contacting the presenter.
        if (TextUtils.isEmpty(categoryName) || uc == null)
            return;

        if (null != presenter) {
            presenter.renameCategory(uc, categoryName);
        }
    }

    protected void onCreateNewCategory(String categoryName) {
        if (TextUtils.isEmpty(categoryName))
            return;
        // The progress HUD is shown before the request is passed to the presenter.
        MXProgressHUD.show(this.getActivity(), ApplicationDelegate.getString(R.string.create_category_c6461dada8e6dd1346ea1b23371bcac3));

        if (null != presenter) {
            presenter.createNewCategory(categoryName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root is kept in the inherited mRootView field as well as returned.
        mRootView = inflater.inflate(R.layout.fragment_categories,
                container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTableView = (ListView) view.findViewById(R.id.tableView);
        mTableView.setOnItemClickListener(this);
        mTableView.setAdapter(mTableViewAdapter);
        // Without the edit flag, no context menu listener is set, so a long press offers no Rename
        // or Delete.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_edit_category))
            mTableView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

                @Override
                public void onCreateContextMenu(ContextMenu menu, View v,
                                                ContextMenu.ContextMenuInfo menuInfo) {
                    // The menu belongs to a ListView, so menuInfo carries the adapter position of
                    // the pressed row.
                    int index = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
                    if (mTableViewAdapter != null) {
                        UserCategory uc = mTableViewAdapter.getItem(index);
                        // Default, organization and team categories get no menu, so only plain
                        // user categories can be renamed or deleted.
                        if (uc != null && !uc.isDefault() && !uc.isOrg() && !uc.isTeam()) {
                            // Group 12 tags these items so onContextItemSelected can pick them
                            // out; item id 1 is Rename and 0 is Delete.
                            int group = 12;
                            menu.add(group, 1, 0, R.string.Rename);
                            menu.add(group, 0, 0, R.string.Delete);
                        }
                    }
                }
            });

        if (null != presenter) {
            presenter.onViewCreate(this);
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int group = item.getGroupId();
        // Items from other groups are not handled here, and every item still reaches the super
        // call.
        if (group == 12) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
            UserCategory uc;
            switch (item.getItemId()) {
                case 0:
                    if (mTableViewAdapter != null) {
                        uc = mTableViewAdapter.getItem(info.position);
                        showDeleteCategoryDialog(uc);
                    }
                    break;
                case 1:
                    if (mTableViewAdapter != null) {
                        uc = mTableViewAdapter.getItem(info.position);
                        showRenameCategoryDialog(uc);
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isFullScreen) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Categories);
                // With the flag on, the bar shows a left Close button and a right create image.
                // With it off, only a right Close text button is shown. onClick handles each of
                // these ids.
                if (Flaggr.getInstance().isEnabled(R.bool.enable_edit_category)) {
                    actionBarView.showLeftButtonAsNormal(R.string.Close);
                    actionBarView.showRightButtonAsImage(R.drawable.create_conversation);
                }
                else {
                    actionBarView.hideLeftButton();
                    actionBarView.showRightButtonAsNormal(R.string.Close);
                }
            }
        };
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both Close variants, left text and right text, lead to onCancel; only the right image
        // opens the create dialog.
        if (R.id.btn_left_text == id) {
            onCancel();
        } else if (R.id.btn_right_text == id) {
            onCancel();
        } else if (R.id.btn_right_image == id) {
            showCreateCategoryDialog();
        }
    }

    protected void onCancel() {
        // onCancel tears down the adaptive UI, while onBack only pops this fragment; subclasses
        // choose between them.
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    protected void onBack() {
        UIDevice.popFragment(getActivity());
    }

    /*------------- for rename and delete category-----------------------*/

    private void showRenameCategoryDialog(final UserCategory uc) {
        // Null, default and organization categories are rejected here as well as in the menu.
        if (uc == null || uc.isDefault() || uc.isOrg()) {
            return;
        }

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Rename_Category);
        builder.setView(this);
        builder.setPositiveButton(R.string.Rename, this);
        builder.setNegativeButton(R.string.cancel, this);
        Bundle bundle = new Bundle();
        // The identifiers go into the dialog extras so getCategoryFromDialog can rebuild the
        // category when the dialog calls back.
        bundle.putString("objectId", uc.getObjectId());
        bundle.putString("itemId", uc.getId());
        builder.setExtras(bundle);
        showDialog(builder.create(), "rename_category");
    }

    private void showDeleteCategoryDialog(UserCategory uc) {
        if (uc == null || uc.isDefault() || uc.isOrg()) {
            return;
        }

        // Delete_category is a format string; the category name fills its placeholder.
        String message = getString(R.string.Delete_category, uc.getName());

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(message);

        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle bundle = new Bundle();
        bundle.putString("objectId", uc.getObjectId());
        bundle.putString("itemId", uc.getId());
        builder.setExtras(bundle);
        showDialog(builder.create(), "delete_category");
    }

    private void showCreateCategoryDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Category_Name);
        builder.setView(this);
        builder.setPositiveButton(R.string.Create, this);
        builder.setNegativeButton(R.string.cancel, this);
        showDialog(builder.create(), "create_new_category");
    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        View dialogView = null;
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The tag selects the content: create and rename both use the dialog_with_edit layout, and
        // any other tag, such as delete_category, returns null.
        if ("create_new_category".equals(tag)) {
            dialogView = inflater.inflate(R.layout.dialog_with_edit, null);
        } else if ("rename_category".equals(tag)) {
            dialogView = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText et = (EditText) dialogView.findViewById(R.id.editText);
            UserCategory uc = getCategoryFromDialog(dialog);
            if (uc != null) {
                et.setText(uc.getName());
                et.selectAll();
            }
        }
        return dialogView;
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("create_new_category".equals(tag)) {
            EditText editText = (EditText) dialog.getDialog().findViewById(R.id.editText);
            String newCategory = editText.getText().toString();
            // Empty input skips creation, but the soft keyboard is hidden either way.
            if (!TextUtils.isEmpty(newCategory)) {
                onCreateNewCategory(newCategory);
            }
            UIDevice.hideSoftKeyboard(getActivity(), editText);

        } else if ("rename_category".equals(tag)) {
            UserCategory uc = getCategoryFromDialog(dialog);
            View editText = (EditText) dialog.getDialog().findViewById(R.id.editText);
            String newCategory = ((EditText) editText).getText().toString();
            if (uc != null) {
                onRenameCategory(uc, newCategory);
            }
        } else if ("delete_category".equals(tag)) {
            // For delete, only the identifiers stored in the dialog reach the presenter.
            UserCategory uc = getCategoryFromDialog(dialog);
            if (uc != null) {
                if (null != presenter) {
                    presenter.deleteCategory(uc);
                }
            }
        }
    }

    /**
     * Builds a new UserCategory holding only objectId and id from the dialog arguments; no other
     * field is set, so callers get an identifier-only object that is never null.
     */
    private UserCategory getCategoryFromDialog(AlertDialogFragment dialog) {
        Bundle bundle = dialog.getArguments();
        String objectId = bundle.getString("objectId");
        String itemId = bundle.getString("itemId");
        UserCategory uc = new UserCategory();
        uc.setObjectId(objectId);
        uc.setId(itemId);
        return uc;
    }

    @Override
    public void setListItems(List<UserCategory> items) {
        // Appends through addAll to whatever the adapter already holds rather than replacing it; a
        // null list is ignored.
        if (this.mTableViewAdapter != null && items != null) {
            this.mTableViewAdapter.addAll(items);
            this.mTableViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemsAdded(List<UserCategory> items) {
        // Null or empty lists cause no redraw.
        if (this.mTableViewAdapter != null && items != null && !items.isEmpty()) {
            this.mTableViewAdapter.addAll(items);
            this.mTableViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemsUpdated(List<UserCategory> items) {
        // The list argument is not read; only a redraw is requested.
        if (this.mTableViewAdapter != null) {
            this.mTableViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemsDeleted(List<UserCategory> items) {
        if (this.mTableViewAdapter != null && items != null && !items.isEmpty()) {
            // Each reported item is removed on its own, followed by a single redraw for the whole
            // batch.
            for (UserCategory item : items) {
                this.mTableViewAdapter.remove(item);
            }
            this.mTableViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCategoryCreateSuccess(UserCategory category) {
        // On a phone the screen closes before the new category is broadcast as the selection; on
        // other devices it stays open.
        if (AndroidUtils.isPhone(ApplicationDelegate.getContext())) {
            onCancel();
        }
        ActionEvent event = new ActionEvent(category,
                ActionEvent.ACTION_CATEGORY_SELECTED);
        BusProvider.getInstance().post(event);
    }

    @Override
    public void onCategoryCreateFailed(int errorStringId, String errorMsg) {

    }
}
