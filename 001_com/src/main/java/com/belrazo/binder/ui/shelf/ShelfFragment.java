/*
 * Shelf tab that lists categories, building its views lazily and handing them to a ShelfPresenter
 * created in onCreate. The presenter pushes rows through setItems. The More button opens a popup
 * for adding or managing categories, and a row's context menu lets the user pick another category
 * for a binder. Presenter calls follow the fragment lifecycle: initialize in onCreate,
 * onViewCreate once views exist, onViewDestroy before the view is torn down and cleanup in
 * onDestroy.
 */
package com.belrazo.binder.ui.shelf;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.base.LazyFragment;
import com.belrazo.binder.ui.category.SelectCategoryBaseFragment;
import com.belrazo.binder.ui.category.SelectCategoryFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.ShelfInfo;
import com.belrazo.binder.ui.vo.UserCategoryVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import it.sephiroth.android.library.widget.AdapterView;

import java.util.List;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShelfFragment extends LazyFragment implements View.OnClickListener, ShelfView {
    private static Logger logger = LoggerFactory.getLogger(ShelfFragment.class);

    private ActionBarView navigationBar;
    private ListView listView;
    private ShelfViewAdapter adapter;

    /**
     * Lives as long as the fragment and outlives any single view, so it is only detached in
     * onDestroyView and cleaned up in onDestroy.
     */
    private ShelfPresenter presenter;

    public static ShelfFragment newInstance() {
        Bundle args = new Bundle();
        args.putBoolean("intent_boolean_lazyLoad", true);
        ShelfFragment fragment = new ShelfFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new ShelfPresenterImpl();
        presenter.initialize(null);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // Views are inflated here on the lazy path, so every view field stays null until this
        // runs.
        super.setContentView(R.layout.fragment_tab_shelf);

        initViews();
    }

    private void initViews() {
        navigationBar = (ActionBarView) super.findViewById(R.id.navigation_bar);
        navigationBar.setTitle(R.string.Categories);
        navigationBar.hideLeftButton();
        navigationBar.showRightButtonAsNormal(R.string.More);
        navigationBar.setOnClickListener(this);


        listView = (ListView) super.findViewById(R.id.lv_shelf_list);
        adapter = new ShelfViewAdapter(getActivity());
        listView.setAdapter(adapter);
        // Registering the fragment lets long-press context menus on the rows reach
        // onContextItemSelected.
        listView.setOnCreateContextMenuListener(this);

        if (presenter != null) {
            // Attached last, after the adapter is set, so any list the presenter pushes finds the
            // adapter in place.
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Detached before the superclass tears down the view.
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // A home made anew (turning the phone) has its own presenter; this one stops filling the shared shelves.
        if (presenter != null) {
            presenter.cleanup();
        }
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_right_text) {
            showMoreOptions(v);
        }
    }

    @Override
    public void setItems(List<ShelfInfo> items) {
        if (adapter != null) {
            // With change notices off, the list is cleared, refilled and sorted before the single
            // notifyDataSetChanged call, so the list redraws once in its final order.
            adapter.setNotifyOnChange(false);
            adapter.clear();
            adapter.addAll(items);
            adapter.sort();
            adapter.notifyDataSetChanged();
        }
    }

    public void showMoreOptions(View anchor) {
        PopupMenu popup = new PopupMenu(getActivity(), anchor);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                final int id = item.getItemId();

                switch (id) {
                    // Ids 0 and 1 match the menu items added below: 0 opens CreateCategoryFragment
                    // and 1 opens CategoryMgrFragment, both inside the stack activity.
                    case 0:
                        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                                CreateCategoryFragment.class.getName(), null, CreateCategoryFragment.TAG);
                        break;
                    case 1:
                        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                                CategoryMgrFragment.class.getName(), null, "category_mgr_fragment");
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        popup.getMenu().add(0, 0, 0, R.string.add_category);
        popup.getMenu().add(0, 1, 0, R.string.manage_categories);
        popup.show();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int groupId = item.getGroupId();
        // Only items in group 15 are handled here. Every item still falls through to the
        // superclass, whose result is returned.
        if (groupId == 15) {
            menuItemSelected(item);
        }
        return super.onContextItemSelected(item);
    }

    public boolean menuItemSelected(MenuItem item) {
        final int id = item.getItemId();

        switch (id) {
            case 0:
                AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                // The row's tag must be a ShelfUserBinderAdapter.ViewHolder whose name view
                // carries the UserBinder as its tag. Rows from any other adapter fail the cast.
                ShelfUserBinderAdapter.ViewHolder viewHolder = (ShelfUserBinderAdapter.ViewHolder) menuInfo.targetView.getTag();
                UserBinder binder = (UserBinder) viewHolder.mTvBinderName.getTag();
                showCategorySelector(binder);
                break;
            default:
                break;
        }
        // Always true, though onContextItemSelected ignores the result.
        return true;
    }

    private void showCategorySelector(UserBinder binder) {
        if (binder == null) {
            return;
        }

        if (presenter != null) {
            // The binder is recorded on the presenter before the selector opens.
            presenter.setTargetBinder(binder);
        }

        UserCategory category = binder.getCategory();

        SelectCategoryFragment fragment = new SelectCategoryFragment();
        Bundle args = new Bundle();
        // A binder with no category gets an empty bundle, so the selector receives no current
        // category.
        if (category != null) {
            UserCategoryVO vo = new UserCategoryVO();
            vo.copyFrom(category);
            args.putParcelable("UserCategoryVO", Parcels.wrap(vo));
        }

        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                SelectCategoryBaseFragment.class.getName(),
                args, "category_mgr_fragment");
    }
}
