/*
 * Backs an alphabetical, filterable list of team members. Each row shows the member's name or
 * email, an owner subtitle and an avatar, and the first member of each letter group also gets a
 * section letter. Sorting, section lookups and headers all share getSortKey, which reduces a name
 * to one letter or '#'. Filtering copies the full list once, then shows only the members whose
 * names contain the search text. setScrolling holds back avatar pictures while the list moves.
 */
package com.belrazo.binder.ui.teams.profile;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class TeamProfileAdapter extends FilterableArrayAdapter<TeamMember> implements SectionIndexer {

    /**
     * Child views of one row, looked up once in newView and kept as the row's tag so bindView
     * avoids repeated lookups.
     */
    private static class ViewHolder {
        TextView sectionView;
        MXAvatarImageView avatarView;
        TextView titleView;
        TextView subtitleView;
        ImageView indicatorView;
        CheckBox checkBox;
        TextView statusView;
    }

    private boolean scrolling = false;

    public TeamProfileAdapter(Context context) {
        super(context);
    }

    @Override
    public void remove(TeamMember object) {
        for (int i = 0; i < getCount(); i++) {
            if (object == getItem(i)) {
                super.remove(getItem(i));
                break;
            }
        }
    }

    @Override
    protected void bindView(View convertView, Context context, int position) {
        TeamMember user = getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();

        String name = user.getName();
        // An empty name falls back to the email address as the title.
        String title = name;
        if (TextUtils.isEmpty(name)) {
            title = user.getEmail();
        }
        // Display as [name (Me)]
        if (user.isMyself()) {
            title = title + String.format(" (%s)", ApplicationDelegate.getString(R.string.Me));
        }

        holder.titleView.setText(title);
        // Rows are recycled, so the subtitle is hidden first and shown again, in black, only for
        // an owner.
        holder.subtitleView.setVisibility(View.GONE);
        if (user.isOwner()) {
            String subTitle = ApplicationDelegate.getString(R.string.Team_Owner);
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(subTitle);
            holder.subtitleView.setTextColor(Color.BLACK);
        }

        holder.avatarView.setShapeType(0);

        String picture2x = null;
        // While scrolling, null is passed to both avatar calls instead of the member's picture
        // URL; the initials are passed either way.
        if (!scrolling) {
            picture2x = user.getPicture2x();
        }
        MXImageLoader.loadAvatar(holder.avatarView.getAvatarView(), picture2x);
        holder.avatarView.setAvatarPicture2x(picture2x, UserNameUtil.getInitials(user));
        holder.avatarView.showPresence(user.isOnline() && MXUIFeatureConfig.hasOnLineIndicator());

        holder.indicatorView.setVisibility(View.GONE);
        // The header is set on every bind because a recycled row may have shown one before.
        bindSectionHeader(user, holder, position);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        // Inflates people_list_item, registers it with ImageRecycler for this adapter, and hides
        // the status text once, since bindView does not touch it.
        ViewHolder holder = new ViewHolder();
        View convertView = LayoutInflater.from(context).inflate(R.layout.people_list_item, null);
        holder.sectionView = (TextView) convertView.findViewById(R.id.catalog);
        holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
        holder.subtitleView = (TextView) convertView.findViewById(R.id.tv_subtitle);
        holder.indicatorView = (ImageView) convertView.findViewById(R.id.iv_indicator);
        holder.avatarView = (MXAvatarImageView) convertView.findViewById(R.id.user_avatar);
        holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
        holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
        holder.statusView.setVisibility(View.GONE);
        ImageRecycler.addAdapterView(this, convertView);
        convertView.setTag(holder);

        return convertView;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        TeamMember user = null;
        for (int i = 0; i < super.getCount(); i++) {
            user = super.getItem(i);
            String catalog = getSortKey(user.getName());
            char firstChar = catalog.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        TeamMember user = super.getItem(position);

        return getSortKey(user.getName()).charAt(0);
    }

    /**
     * Puts members named exactly @ first, then lettered members by sort key, and members keyed '#'
     * last; members sharing a key compare as equal, so Amy against Alice gives 0.
     */
    private Comparator<TeamMember> sortComparator = new java.util.Comparator<TeamMember>() {
        @Override
        public int compare(TeamMember lhs, TeamMember rhs) {
            int compare = 0;
            if (lhs.getName().toLowerCase().equals("@")) {
                return rhs.getName().toLowerCase().equals("@") ? 0 : -1;
            }

            if (rhs.getName().toLowerCase().equals("@")) {
                return 1;
            }

            if (getSortKey(rhs.getName()).equals("#")) {
                return getSortKey(lhs.getName()).equals("#") ? 0 : -1;
            }

            if (getSortKey(lhs.getName()).equals("#")) {
                return 1;
            }

            if (getSortKey(rhs.getName()).equals("@")) {
                return 1;
            }

            int sortLetterComp = getSortKey(lhs.getName()).compareTo(getSortKey(rhs.getName()));
            if (sortLetterComp != 0) {
                compare = sortLetterComp;
            } else {
                compare = getSortKey(lhs.getName()).compareToIgnoreCase(
                        getSortKey(rhs.getName()));
            }
            return compare;
        }
    };

    /**
     * Headers follow the current item order, so each letter group gets a single header only after
     * this sort.
     */
    public void sort() {
        super.sort(sortComparator);
    }

    /**
     * Examples: alice gives A and Zoe gives Z; 9lives and an empty or null name give #; a name
     * starting with a Chinese character in the tested range gives what
     * UserNameUtil.getChineseSortLetters returns.
     */
    private String getSortKey(String name) {
        if (TextUtils.isEmpty(name)) {
            return "#";
        }

        /* Latin letters map to themselves, Chinese characters to their sort letter, anything else to '#'. */
        String q = name.substring(0, 1).toUpperCase();
        if (q.matches("[A-Z]")) {
            return q.toUpperCase();
        } else if (q.matches("[\u4e00-\u9fa5]+")) {
            return UserNameUtil.getChineseSortLetters(q);
        } else {
            return "#";
        }
    }

    private void bindSectionHeader(TeamMember user, ViewHolder holder, int position) {
        // The header shows only on the first row of its section; for rows Alice, Amy, Bob,
        // positions 0 and 2 show A and B, while position 1 hides its header.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            holder.sectionView.setVisibility(View.VISIBLE);
            holder.sectionView.setText(getSortKey(user.getName()));
        } else {
            holder.sectionView.setVisibility(View.GONE);
        }
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new TeamMemberFilter();
        }
        return mFilter;
    }

    @Override
    protected boolean isMatched(TeamMember user) {
        if (user == null) {
            return false;
        }
        if (TextUtils.isEmpty(mFilterString)) {
            return true;
        }
        String name = user.getName();
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        String prefix = mFilterString.toString().toLowerCase(Locale.ENGLISH);
        int location = name.toLowerCase(Locale.ENGLISH).indexOf(prefix);
        if (location != -1) {
            return true;
        }
        return false;
    }

    private class TeamMemberFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<TeamMember>(mObjects);
                }
            }

            // An empty prefix restores a copy of the full list.
            if (TextUtils.isEmpty(prefix)) {
                ArrayList<TeamMember> list;
                synchronized (mLock) {
                    list = new ArrayList<TeamMember>(mOriginalValues);
                }
                results.values = list;
                results.count = list.size();
            } else {
                prefix.toString().toLowerCase();

                ArrayList<TeamMember> values;
                synchronized (mLock) {
                    values = new ArrayList<TeamMember>(mOriginalValues);
                }

                final int count = values.size();
                final ArrayList<TeamMember> newValues = new ArrayList<TeamMember>();

                // Matching goes through isMatched, which reads mFilterString rather than the
                // prefix passed here.
                for (int i = 0; i < count; i++) {
                    final TeamMember value = values.get(i);
                    if (isMatched(value)) {
                        newValues.add(value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            mObjects = (List<TeamMember>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Rows bound while this is true get no picture URL until they are bound again with it false.
     */
    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public boolean isScrolling() {
        return scrolling;
    }
}
