/*
 * Backs a filter list of binder categories that starts with three fixed entries, all, favorites
 * and unread, whose counts come from a binder list, followed by the user's own categories. addAll
 * rebuilds the whole list: it drops default categories and invited org categories, adds the three
 * shared placeholder objects, sorts and then notifies once. Placeholders are recognised by
 * reference identity, both when sorting and when choosing a view type, and each view type picks
 * its own icon, label and count. The checked category, set from outside, is drawn in the branding
 * color and icon tint, while other rows use dark gray.
 */
package com.belrazo.binder.ui.timeline.filter;

import android.content.Context;
import android.graphics.ColorFilter;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class FilterListAdapter extends EnhancedArrayAdapter<UserCategory> {

    /**
     * View type codes returned by getItemViewType; they must stay within 0 to 6 to match the seven
     * types declared in getViewTypeCount.
     */
    public final static int ALL_BINDER = 0;

    public final static int IMPORTANT_BINDER = 1;

    public final static int UNREAD_BINDER = 2;
    //organization binder
    public final static int BUSINESS_BINDER = 3;

    public final static int TEAM = 4;

    public final static int DEFAULT_CATEGORY = 5;

    public final static int CATEGORY = 6;

    /**
     * Counts for the three placeholder rows, set by updateTotalNumbers; bindView only reads them,
     * so rows show whatever was computed last.
     */
    private int allCount = 0;

    private int favoriteCount = 0;

    private int unreadCount = 0;

    /**
     * Shared placeholder rows, told apart from real categories by == checks, so these exact
     * instances must be the ones added to the list.
     */
    public final static UserCategory mock_all_binder = new UserCategory();

    public final static UserCategory mock_important = new UserCategory();

    public final static UserCategory mock_unread = new UserCategory();

    private UserCategory checkedCategory;
    private final ColorFilter brandingColorFilter;
    private final int brandingColor;

    static {
        // Gives each placeholder a distinct random id, generated once when the class loads.
        mock_all_binder.setId(UUID.randomUUID().toString());
        mock_all_binder.setObjectId("mock");
        mock_important.setId(UUID.randomUUID().toString());
        mock_important.setObjectId("mock");
        mock_unread.setId(UUID.randomUUID().toString());
        mock_unread.setObjectId("mock");
    }

    private static class FilterItemHolder {
        public ImageView icon;
        public TextView nameText;
        public TextView countText;
    }

    public FilterListAdapter(Context context) {
        super(context);
        brandingColorFilter = OrgBranding.getInstance().getBrandingColorFilter();
        brandingColor = OrgBranding.getInstance().getBrandingColor();
    }

    /**
     * Null input leaves all three counts unchanged. Otherwise one binder can add to both counts: a
     * list of 5 with 2 favorites, one of which also has 3 unread feeds, gives all 5, favorites 2
     * and unread 1. Nothing is notified here, so rows change only on the next bind.
     */
    public void updateTotalNumbers(List<UserBinder> binderList) {
        if (binderList == null) {
            return;
        }
        favoriteCount = 0;
        unreadCount = 0;
        for (UserBinder binder : binderList) {
            if (binder.isFavorite()) {
                favoriteCount++;
            }
            if (binder.getUnreadFeedCount() > 0) {
                unreadCount++;
            }
        }
        allCount = binderList.size();
    }

    @Override
    public void addAll(Collection<? extends UserCategory> collection) {
        // Turning off auto-notify lets the clear, the adds and the sort run as one batch, ended by
        // the single notifyDataSetChanged below, which turns auto-notify back on.
        super.setNotifyOnChange(false);
        // Replaces rather than appends: earlier contents, including placeholders added before, are
        // dropped first.
        super.clear();
        super.add(mock_all_binder);
        super.add(mock_important);
        super.add(mock_unread);
        super.addAll(filterCategories(collection));
        super.sort(categoryComparator);
        super.notifyDataSetChanged();


    }

    /**
     * Skips default categories and org categories the user has only been invited to, and keeps the
     * rest in input order. A null collection would throw in the loop.
     */
    private List<UserCategory> filterCategories(Collection<? extends UserCategory> collection) {
        List<UserCategory> list = new ArrayList<UserCategory>();
        for (UserCategory uc : collection) {
            if (uc.isDefault() || (uc.isOrg() && uc.isOrgInvited())) {
                continue;
            }
            list.add(uc);
        }
        return list;
    }

    /**
     * Ordering rule: All, Favorites, Unread, then org categories, then teams, then the rest. Two
     * org categories, or two teams, compare as equal and keep their original order.
     */
    private Comparator<UserCategory> categoryComparator = new Comparator<UserCategory>() {
        @Override
        public int compare(UserCategory lhs, UserCategory rhs) {
            // Placeholder checks run in this order so All sorts before Favorites and Favorites
            // before Unread, whichever side holds them.
            if (lhs == mock_all_binder) {
                return -1;
            }
            if (rhs == mock_all_binder) {
                return 1;
            }
            if (lhs == mock_important) {
                return -1;
            }
            if (rhs == mock_important) {
                return 1;
            }
            if (lhs == mock_unread) {
                return -1;
            }
            if (rhs == mock_unread) {
                return 1;
            }
            // biz first
            if (lhs.isOrg()) {
                // Org is tested before team, so a category flagged as both sorts with the org
                // group.
                return rhs.isOrg() ? 0 : -1;
            }
            if (rhs.isOrg()) {
                return 1;
            }
            // then team
            if (lhs.isTeam()) {
                return rhs.isTeam() ? 0 : -1;
            }
            if (rhs.isTeam()) {
                return 1;
            }
            // keep original order
            return 0;
        }
    };

    @Override
    public int getViewTypeCount() {
        // Must equal the number of type codes, 0 through 6, so the list keeps a separate recycle
        // pool for each type.
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        // Placeholders are matched by identity before any flag is read, then org before team
        // before default, so a category with several flags gets the first type that matches.
        UserCategory category = super.getItem(position);
        if (category == mock_all_binder) {
            return ALL_BINDER;
        } else if (category == mock_important) {
            return IMPORTANT_BINDER;
        } else if (category == mock_unread) {
            return UNREAD_BINDER;
        } else if (category.isOrg()) {
            return BUSINESS_BINDER;
        } else if (category.isTeam()) {
            return TEAM;
        } else if (category.isDefault()) {
            return DEFAULT_CATEGORY;
        } else {
            return CATEGORY;
        }
    }

    private int resolveCategoryColor(Context context, UserCategory category) {
        if (isCategoryChecked(category)) {
            return brandingColor;
        } else {
            return ContextCompat.getColor(context, R.color.mxDarkgray);
        }
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        UserCategory category = super.getItem(position);
        if (category == null) {
            return;
        }
        FilterItemHolder holder = (FilterItemHolder) view.getTag();
        holder.nameText.setTextColor(resolveCategoryColor(context, category));
        holder.countText.setTextColor(resolveCategoryColor(context, category));
        view.setVisibility(View.VISIBLE);
        int viewType = getItemViewType(position);
        switch (viewType) {
            case ALL_BINDER:
                holder.icon.setImageResource(R.drawable.common_timeline);
                holder.nameText.setText(R.string.All);
                holder.countText.setText(String.valueOf(allCount));
                break;
            case IMPORTANT_BINDER:
                holder.icon.setImageResource(R.drawable.common_dropdown_favorite);
                holder.nameText.setText(R.string.Favorites);
                holder.countText.setText(String.valueOf(favoriteCount));
                break;
            case UNREAD_BINDER:
                holder.icon.setImageResource(R.drawable.common_dropdown_unread);
                holder.nameText.setText(R.string.Unread);
                holder.countText.setText(String.valueOf(unreadCount));
                break;
            case BUSINESS_BINDER:
                holder.icon.setImageResource(R.drawable.common_dropdown_team);
                // Org rows append the localized business label in parentheses, for example
                // Sales(Business).
                holder.nameText.setText(category.getName() + "(" + view.getResources().getString(R.string.Business) + ")");
                holder.countText.setText(String.valueOf(category.getBinderCount()));
                break;
            case TEAM:
                holder.icon.setImageResource(R.drawable.common_dropdown_team);
                holder.nameText.setText(category.getName());
                holder.countText.setText(String.valueOf(category.getBinderCount()));
                break;
            case DEFAULT_CATEGORY:
                holder.icon.setImageResource(R.drawable.common_dropdown_category);
                holder.nameText.setText(R.string.Default_Category);
                holder.countText.setText(String.valueOf(category.getBinderCount()));
                break;
            case CATEGORY:
                holder.icon.setImageResource(R.drawable.common_dropdown_category);
                holder.nameText.setText(category.getName());
                holder.countText.setText(String.valueOf(category.getBinderCount()));
                break;
            default:
                break;
        }
        // Passing null clears a tint left over from when this recycled row showed the checked
        // category.
        holder.icon.setColorFilter(isCategoryChecked(category) ? brandingColorFilter : null);
    }

    private boolean isCategoryChecked(UserCategory category) {
        // Compares with equals rather than ==, unlike the placeholder checks; while no category is
        // checked, no row is highlighted.
        return checkedCategory != null && checkedCategory.equals(category);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int layout) {
        FilterItemHolder holder = new FilterItemHolder();
        // Inflating without a parent means the layout_ attributes on the XML root are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.timeline_filter_item, null);
        holder.icon = (ImageView) view.findViewById(R.id.filter_icon);
        holder.nameText = (TextView) view.findViewById(R.id.filter_name);
        holder.countText = (TextView) view.findViewById(R.id.filter_num);
        if (view != null) {
            view.setTag(holder);
        }
        return view;
    }

    /**
     * Only stores the selection; the list has to be refreshed before colors and tints change.
     */
    public void setCheckedCategory(UserCategory selectedCategory) {
        this.checkedCategory = selectedCategory;
    }
}
