/*
 * Backs an expandable profile list with at most two groups. Group 0 holds the shared binders as
 * children. Group 1 exists only while showRemoveButton is true and is a childless row titled
 * Remove from Contacts. setSharedBinders copies binders into the adapter's own list, which
 * getChildrenCount, getChild and bindChildView then read by position. Child rows are inflated by
 * createChildView, which stores a ViewHolder in the view's tag, and each bind reads that tag back,
 * so bindChildView only works on views made by createChildView.
 */
package com.belrazo.binder.ui.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.widget.BinderCoverContainer;

import java.util.ArrayList;
import java.util.List;

public class SharedBinderListAdapter extends BaseExpandableListAdapter {
    /**
     * The adapter's own copy of the binders, refilled in place by setSharedBinders, so the
     * caller's list is not kept.
     */
    private List<UserBinder> sharedBinders = new ArrayList<UserBinder>();
    /**
     * Scroll state stored and returned as given; only setScrolling changes it.
     */
    private boolean scrolling;
    private boolean showRemoveButton;

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public static class ViewHolder {
        public BinderCoverContainer cover;
        public TextView text;
        public TextView text2;
        public ImageView accessory;
    }

    /**
     * removeFromContacts sets the starting showRemoveButton, which decides whether the second
     * group exists.
     */
    public SharedBinderListAdapter(boolean removeFromContacts) {
        showRemoveButton = removeFromContacts;
    }

    public void setSharedBinders(List<UserBinder> binders) {
        // Clearing first makes each call replace the list rather than append to it; a null
        // argument leaves the list empty.
        this.sharedBinders.clear();
        if (binders != null) {
            this.sharedBinders.addAll(binders);
            super.notifyDataSetChanged();
        }
    }

    public void setShowRemoveButton(boolean show) {
        this.showRemoveButton = show;
    }

    @Override
    public int getGroupCount() {
        // One group for shared binders, plus a second for the remove row when it is enabled.
        return showRemoveButton ? 2 : 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupPosition == 0) {
            return sharedBinders.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groupPosition == 0) {
            return sharedBinders.get(childPosition);
        } else {
            return null;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public int getGroupTypeCount() {
        // Two view types while the remove row exists, so the list recycles the two group layouts
        // separately and never gives a remove-row view to group 0.
        return showRemoveButton ? 2 : 1;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Position maps straight to type: 0 for the binder header, 1 for the remove row.
        return groupPosition == 0 ? 0 : 1;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {

        int type = getGroupType(groupPosition);
        // Inflate only when nothing is recycled; given the type count above, a recycled view
        // already has the layout for this type.
        if (null == convertView) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            switch (type) {
            case 0:
                convertView = inflater.inflate(R.layout.user_profile_first_group_view, null);
                break;

            case 1:
                convertView = inflater.inflate(R.layout.user_profile_second_group_view, null);
                break;
            }
        }

        TextView tvGroupTitle = (TextView) convertView.findViewById(R.id.tv_group_title);
        switch (type) {
        case 0:
            ImageView ivIndicator = (ImageView) convertView.findViewById(R.id.iv_group_indicator);
            // Plural title only for more than one binder: 2 binders give Shared_Binders, while 0
            // or 1 give Shared_Binder.
            tvGroupTitle.setText(sharedBinders.size() > 1 ? R.string.Shared_Binders
                    : R.string.Shared_Binder);
            // The arrow follows the expanded state the list passes in.
            ivIndicator.setImageResource(isExpanded ? R.drawable.section_expanded_darkgray
                    : R.drawable.section_collapsed_darkgray);
            break;
        case 1:
            tvGroupTitle.setText(R.string.Remove_from_Contacts);
            break;
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {

        // Only group 0 has children, since getChildrenCount reports 0 for group 1.
        if (groupPosition == 0) {
            if (convertView == null) {
                convertView = createChildView(parent.getContext());
            }
            bindChildView(convertView, childPosition);

            return convertView;

        } else {
            return null;
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private void bindChildView(View convertView, int position) {
        UserBinder binder = sharedBinders.get(position);
        // A null entry leaves the row showing whatever it was last bound to.
        if (binder == null) {
            return;
        }
        // binder avatar
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.cover.showCover(binder);
        // binder title
        String binderName = BinderUtil.getDisplayTitle(binder);
        holder.text.setText(binderName);
        holder.accessory.setImageResource(R.drawable.accessory_disclosure);
    }

    private View createChildView(Context context) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_select_binder, null);
        ViewHolder holder = new ViewHolder();
        holder.cover = (BinderCoverContainer) convertView.findViewById(R.id.layout_cover);
        holder.text = (TextView) convertView.findViewById(R.id.title);
        holder.accessory = (ImageView) convertView.findViewById(R.id.accessory);
        // The accessory starts hidden; bindChildView later sets its image but does not change its
        // visibility.
        holder.accessory.setVisibility(View.GONE);
        convertView.setTag(holder);

        // Registers the new row with ImageRecycler along with this adapter.
        ImageRecycler.addAdapterView(this, convertView);
        return convertView;
    }
}
