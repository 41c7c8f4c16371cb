/*
 * List adapter in which each row is one shelf: a title, a horizontal list of that shelf's binders
 * and, for shelves of type 0 or 3, an add-binders link and arrow. Each bind builds a fresh
 * ShelfUserBinderAdapter from the shelf's binders, sorted newest first. Tapping a binder navigates
 * to it, and the context menu offers set-category except on two-member conversations. The adapter
 * itself handles clicks on the link and arrow, opening the add-binders screen for the category
 * stored in the clicked view's tag.
 */
package com.belrazo.binder.ui.shelf;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.category.SelectCategoryFragment;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.ShelfInfo;
import com.belrazo.binder.ui.vo.UserCategoryVO;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.Comparator;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShelfViewAdapter extends EnhancedArrayAdapter<ShelfInfo> implements View.OnClickListener {

    private static Logger LOG = LoggerFactory.getLogger(ShelfViewAdapter.class);

    /**
     * Item id of the set-category entry added to each binder's context menu.
     */
    public final static int SHELF_ITEM_SET_CATEGORY = 0;
    public final static int ITEM_TYPE_NORMAL = 0;

    private Context context;

    /**
     * Orders shelves by type, higher first: for example, a type 3 shelf sorts ahead of a type 0
     * one.
     */
    private Comparator<ShelfInfo> comparator = new Comparator<ShelfInfo>() {

        @Override
        public int compare(ShelfInfo arg1, ShelfInfo arg2) {
            int t = arg1.getType();
            int b = arg2.getType();
            if (t < b)
                return 1;
            else if (t > b)
                return -1;
            else
                return 0;
        }
    };

    private class ShelfViewHolder {
        public TextView titleView;
        public HListView binderList;
        public TextView moreView;
        public ImageView arrowView;

        /**
         * Replaced by a fresh adapter on every bind, so a recycled row never shows another shelf's
         * binders; the listeners read this field, so they see the current adapter.
         */
        private ShelfUserBinderAdapter binderAdapter = null;

        public void bind(final Context context, final ShelfInfo cell, int position) {
            titleView.setText(cell.getTitle());
            moreView.setText(ApplicationDelegate.getString(R.string.add_binders));

            binderAdapter = new ShelfUserBinderAdapter(context);
            // Set before the adapter creates rows, since its newView picks the layout from the
            // type.
            binderAdapter.setType(cell.getType());
            binderAdapter.addAll(cell.getShelfList());
            binderAdapter.sort();

            binderList.setAdapter(binderAdapter);

            binderList.setFocusable(false);
            binderList.setClickable(false);

            binderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    UserBinder binder = binderAdapter.getItem(position);
                    Navigator.navigateToBinder(ShelfViewAdapter.this.context, binder);
                }
            });

            binderList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                    // Returns without items for two-member conversations, so only other binders
                    // are offered a category.
                    if (binderList == null || binderAdapter == null) {
                        return;
                    }

                    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                    int position = info.position;

                    UserBinder binder = binderAdapter.getItem(position);
                    if (binder == null) {
                        return;
                    }
                    if (binder.isConversation() && binder.getMemberCount() == 2) {
                        return;
                    }

                    // Group 15, item SHELF_ITEM_SET_CATEGORY, order 0.
                    menu.add(15, SHELF_ITEM_SET_CATEGORY, 0, R.string.set_category);
                }
            });

            // Only shelves of types 0 and 3 show the add-binders controls; their tags carry the
            // shelf object that onClick reads back as a UserCategory.
            if (cell.getType() == 0 || cell.getType() == 3) {
                arrowView.setVisibility(View.VISIBLE);
                moreView.setVisibility(View.VISIBLE);

                arrowView.setTag(cell.getShelfObject());
                moreView.setTag(cell.getShelfObject());
            } else {
                arrowView.setVisibility(View.GONE);
                moreView.setVisibility(View.GONE);
            }
        }
    }

    public ShelfViewAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Only one row layout exists, so every position reports ITEM_TYPE_NORMAL, and newView and
     * bindView switch on that value.
     */
    @Override
    public int getItemViewType(int position) {
        return ITEM_TYPE_NORMAL;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        LOG.debug("bindView(), position = {}", position);
        ShelfInfo cell = getItem(position);

        int viewType = getItemViewType(position);
        ShelfViewHolder holder = (ShelfViewHolder) view.getTag();
        switch (viewType) {
            case ITEM_TYPE_NORMAL:
                holder.bind(context, cell, position);
                break;
        }

        // Both controls share this adapter as listener; onClick tells them apart by view id.
        holder.arrowView.setOnClickListener(this);
        holder.moreView.setOnClickListener(this);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup root, int ltid) {
        LOG.debug("newView(), position = {}", position);
        ShelfViewHolder holder = new ShelfViewHolder();
        View view = null;

        int viewType = getItemViewType(position);
        switch (viewType) {
            case ITEM_TYPE_NORMAL:
                view = LayoutInflater.from(context).inflate(R.layout.row_shelf_item, null);
                holder.titleView = (TextView) view.findViewById(R.id.tv_shelf_item_title);
                holder.binderList = (HListView) view.findViewById(R.id.lv_shelf_item_binders_list);
                holder.moreView = (TextView) view.findViewById(R.id.tv_shelf_item_more);
                holder.arrowView = (ImageView) view.findViewById(R.id.iv_shelf_item_arrow);
                break;
        }

        ImageRecycler.addAdapterView(this, view);

        view.setTag(holder);
        return view;
    }

    /**
     * Opens the add-binders screen through UIDevice.showAdaptiveUI on the stack activity, passing
     * the clicked shelf's category as a parcel under the key UserCategoryVO; a null tag gives an
     * empty bundle.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_shelf_item_arrow || id == R.id.tv_shelf_item_more) {
            UserCategory category = (UserCategory) v.getTag();

            SelectCategoryFragment selectCategoryFragment = new SelectCategoryFragment();

            Bundle args = new Bundle();
            if (category != null) {
                UserCategoryVO vo = new UserCategoryVO();
                // Copied into a value object so it can be wrapped with Parcels.wrap.
                vo.copyFrom(category);
                args.putParcelable("UserCategoryVO", Parcels.wrap(vo));
            }
            UIDevice.showAdaptiveUI(context, Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    CategoryAddBindersFragment.class.getName(), args, "category_add_binders_fragment");
        }
    }

    /**
     * Reorders the shelves by type, highest first.
     */
    public void sort() {
        super.sort(comparator);
    }
}
