/*
 * Lists user categories as filter rows, each with an icon, a name and a binder count, and
 * highlights the one category set as selected. addAll loads the items, optionally dropping team
 * and business entries, then sorts them by the row type that getItemViewType assigns. Business
 * entries come first, then teams, the default category and plain categories. newView builds a row
 * and caches a FilterViewHolder in its tag. bindView picks the icon, label and colours from the
 * row type and from isSelected, which compares each item against the stored selection.
 */
package com.belrazo.binder.ui.category;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.UserCategoryUtil;

import java.util.Comparator;
import java.util.List;

public class CategoriesViewAdapter extends EnhancedArrayAdapter<UserCategory> {

    /**
     * Row type codes returned by getItemViewType; their numeric order also sets the sort order
     * that addAll applies.
     */
    public static final int BUSINESS_BINDER = 0;
    public static final int TEAM = 1;
    public static final int DEFAULT_CATEGORY = 2;
    public static final int CATEGORY = 3;
    /**
     * When true, addAll keeps only entries that are neither teams nor business entries, so only
     * the default and plain category row types appear.
     */
    private boolean onlyCategory = false;

    private class FilterViewHolder {
        private final ImageView icon;
        private final TextView name;
        private final TextView num;

        public FilterViewHolder(View itemView) {
            icon = (ImageView) itemView.findViewById(R.id.filter_icon);
            name = (TextView) itemView.findViewById(R.id.filter_name);
            num = (TextView) itemView.findViewById(R.id.filter_num);
        }
    }

    public CategoriesViewAdapter(Context context, boolean onlyCategory) {
        super(context);
        this.onlyCategory = onlyCategory;
    }

    @Override
    public int getViewTypeCount() {
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in this order, so an entry that reports both isOrg and isTeam becomes a
        // business row, and anything that is not org, team or default falls to CATEGORY.
        if (getItem(position).isOrg()) {
            return BUSINESS_BINDER;
        } else if (getItem(position).isTeam()) {
            return TEAM;
        } else if (getItem(position).isDefault()) {
            return DEFAULT_CATEGORY;
        } else {
            return CATEGORY;
        }
    }

    @Override
    protected void bindView(View convertView, Context context, int position) {
        UserCategory category = super.getItem(position);

        FilterViewHolder holder = (FilterViewHolder) convertView.getTag();
        // For a null item nothing is set, so a recycled row keeps whatever it showed before.
        if (category != null) {
            switch (getItemViewType(position)) {
                case BUSINESS_BINDER:
                    holder.icon.setImageResource(isSelected(category) ? R.drawable.filter_team_selected : R.drawable.filter_team);
                    // Business rows show the category name followed by the localized Business
                    // label in parentheses, with no space between them.
                    holder.name.setText(category.getName() + "(" + ApplicationDelegate.getString(R.string.Business) + ")");
                    holder.name.setTextColor(isSelected(category) ? ApplicationDelegate.getColor(R.color.mxBlue) : ApplicationDelegate.getColor(R.color.mxDarkgray));
                    holder.num.setText(String.valueOf(category.getBinderCount()));
                    holder.num.setTextColor(isSelected(category) ? ApplicationDelegate.getColor(R.color.mxBlue) : ApplicationDelegate.getColor(R.color.mxDarkgray));
                    break;
                case TEAM:
                    holder.icon.setImageResource(isSelected(category) ? R.drawable.filter_team_selected : R.drawable.filter_team);
                    holder.name.setTextColor(isSelected(category) ? ApplicationDelegate.getColor(R.color.mxBlue) : ApplicationDelegate.getColor(R.color.mxDarkgray));
                    holder.name.setText(category.getName());
                    holder.num.setText(String.valueOf(category.getBinderCount()));
                    holder.num.setTextColor(isSelected(category) ? ApplicationDelegate.getColor(R.color.mxBlue) : ApplicationDelegate.getColor(R.color.mxDarkgray));
                    break;
                case DEFAULT_CATEGORY:
                    holder.icon.setImageResource(isSelected(category) ? R.drawable.filter_category_selected : R.drawable.filter_category);
                    holder.name.setTextColor(isSelected(category) ? ApplicationDelegate.getColor(R.color.mxBlue) : ApplicationDelegate.getColor(R.color.mxDarkgray));
                    // The default category shows a fixed localized label instead of its own name.
                    holder.name.setText(R.string.Default_Category);
                    holder.num.setText(String.valueOf(category.getBinderCount()));
                    holder.num.setTextColor(isSelected(category) ? ApplicationDelegate.getColor(R.color.mxBlue) : ApplicationDelegate.getColor(R.color.mxDarkgray));
                    break;
                case CATEGORY:
                    holder.icon.setImageResource(isSelected(category) ? R.drawable.filter_category_selected : R.drawable.filter_category);
                    holder.name.setTextColor(isSelected(category) ? ApplicationDelegate.getColor(R.color.mxBlue) : ApplicationDelegate.getColor(R.color.mxDarkgray));
                    holder.name.setText(category.getName());
                    holder.num.setText(String.valueOf(category.getBinderCount()));
                    holder.num.setTextColor(isSelected(category) ? ApplicationDelegate.getColor(R.color.mxBlue) : ApplicationDelegate.getColor(R.color.mxDarkgray));
                    break;
            }
        }
    }

    /**
     * Category used for highlighting; null means no row is highlighted.
     */
    private UserCategory selectCategory = null;

    private boolean isSelected(UserCategory category) {
        if (selectCategory == null) {
            return false;
        }
        // Matching is delegated to UserCategoryUtil.isSameCategory rather than comparing
        // references here.
        return UserCategoryUtil.isSameCategory(selectCategory, category);
    }

    /**
     * Only stores the selection; rows pick it up the next time bindView runs for them.
     */
    public void setSelectCategory(UserCategory category) {
        this.selectCategory = category;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        View itemView = mInflater.inflate(R.layout.timeline_filter_item, null);
        FilterViewHolder holder = new FilterViewHolder(itemView);
        itemView.setTag(holder);
        return itemView;
    }

    private Comparator<? super UserCategory> categoryComparator = new Comparator() {

        public int compareByViewType(UserCategory lhs, UserCategory rhs) {
            // Looks up each item's position in the adapter to reuse getItemViewType, then
            // subtracts the codes. With codes 0 to 3, a business entry (0) against a plain
            // category (3) gives -3 and sorts first, and the difference cannot overflow.
            return getItemViewType(getPosition(lhs)) - getItemViewType(getPosition(rhs));
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByViewType((UserCategory) lhs, (UserCategory) rhs);
        }
    };

    public void addAll(List<UserCategory> categoryList) {
        if (onlyCategory) {
            for (UserCategory cc : categoryList) {
                if (!cc.isTeam() && !cc.isOrg()) {
                    super.add(cc);
                }
            }
        } else {
            super.addAll(categoryList);
        }
        // The sort covers the whole list after every call, so a new batch is merged into type
        // order with the items already present.
        super.sort(categoryComparator);
    }
}
