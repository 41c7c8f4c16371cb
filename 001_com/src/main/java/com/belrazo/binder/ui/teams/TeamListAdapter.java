/*
 * Shows UserTeam entries wrapped in ContactInfo as a sectioned, filterable list. Each row shows
 * the team name (marked when owned), its member count and a fixed team avatar, plus either a
 * checkbox or an accessory icon, depending on itemSelectable. Identity is decided by equals on the
 * wrapped UserTeam, so add ignores duplicates, and lookup and removal scan linearly. A row shows
 * its section header only when it is the first row whose sort letters start with that character,
 * which relies on sort() having grouped the items. Filtering keeps items whose display name
 * contains the filter text in any case.
 */
package com.belrazo.binder.ui.teams;

import android.content.Context;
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
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The adapter of the UserTeam list
 */
public class TeamListAdapter extends FilterableArrayAdapter<ContactInfo> implements SectionIndexer {
    private static Logger logger = LoggerFactory.getLogger(TeamListAdapter.class);
    /**
     * Read in bindView: true shows the checkbox and hides the accessory, false does the reverse.
     * Takes effect at the next bind.
     */
    private boolean itemSelectable;
    private OnAvatarsClickListener avatarsClickListener;

    public interface OnAvatarsClickListener {
        void onAvatarsClick(int position);
    }

    public void setOnAvatarsClickListener(OnAvatarsClickListener listener) {
        avatarsClickListener = listener;
    }

    public TeamListAdapter(Context context) {
        super(context);
    }

    /**
     * Linear scan comparing wrapped objects with equals; returns null when no item wraps the team.
     */
    public ContactInfo<?> getItemByTeam(UserTeam team) {
        for (int i = 0; i < getCount(); i++) {
            ContactInfo<?> teamGroup = (ContactInfo<?>) getItem(i);
            if (teamGroup.getUserObject().equals(team)) {
                return teamGroup;
            }
        }

        return null;
    }

    /**
     * Drops the object when an item wrapping an equal UserTeam is already present, so repeated
     * delivery of one team still gives a single row. Each add costs a full scan.
     */
    @Override
    public void add(ContactInfo object) {
        // check whether the object exist
        for (int i = 0; i < getCount(); i++) {
            ContactInfo<?> teamGroup = (ContactInfo<?>) getItem(i);
            if (teamGroup.getUserObject().equals(object.getUserObject())) {
                logger.debug("add: has the item");
                return;
            }
        }

        super.add(object);
    }

    /**
     * Returns the index of the first item wrapping an equal team, or -1. TeamsFragment uses this
     * to scroll to a newly added team.
     */
    public int getPosition(UserTeam group) {
        for (int i = 0; i < getCount(); i++) {
            ContactInfo<?> teamGroup = (ContactInfo<?>) getItem(i);
            if (teamGroup.getUserObject().equals(group)) {
                logger.debug("add: has the item");
                return i;
            }
        }

        return -1;
    }

    /**
     * Bind an existing view to the data pointed to by cursor
     *
     * @param view
     *         Existing view, returned earlier by newView
     * @param context
     *         Interface to application's global information
     * @param position
     *         The position of the view, for convenience if necessary
     */
    @Override
    protected void bindView(View view, Context context, final int position) {
        // The holder is attached in newView, so every view reaching here must have been built
        // there.
        ViewHolder holder = (ViewHolder) view.getTag();

        ContactInfo teamGroup = getItem(position);
        UserTeam team = (UserTeam) teamGroup.getUserObject();

        // title
        String groupName = team.getName();
        // Owned teams get the Owned string appended in parentheses; a team named Design becomes
        // Design followed by that label in brackets.
        if (team.isOwner()) {
            groupName = groupName + " (" + ApplicationDelegate.getString(R.string.Owned) + ")";
        }
        holder.titleView.setText(groupName);

        // subtitle
        holder.subtitleView.setText(team.getMemberCount() + " " + ApplicationDelegate.getString(R.string.Members));

        // avatar
        holder.avatarView.setShapeType(0);
        // Every team row uses the same avatar resource; no per-team image is loaded.
        holder.avatarView.setAvatarPictureResource(R.drawable.contacts_cell_team);

        // checkbox
        holder.checkBox.setVisibility(itemSelectable ? View.VISIBLE : View.GONE);
        // The checked state lives on the ContactInfo, so toggling it elsewhere and notifying the
        // adapter redraws the box.
        holder.checkBox.setChecked(teamGroup.isChecked());

        // accessory
        holder.accessoryView.setVisibility(itemSelectable ? View.GONE : View.VISIBLE);

        updateSectionLetter(teamGroup, holder, position);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int item_layout_view_resource) {
        ViewHolder holder = new ViewHolder();
        // Inflated without a parent, so the layout is attached only when the list adds the row.
        final View convertView = LayoutInflater.from(context).inflate(R.layout.team_list_item, null);

        holder.catalogView = (TextView) convertView.findViewById(R.id.catalog);
        holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
        holder.subtitleView = (TextView) convertView.findViewById(R.id.tv_subtitle);
        holder.indicatorView = (ImageView) convertView.findViewById(R.id.iv_indicator);

        // avatar
        holder.avatarView = (MXAvatarImageView) convertView.findViewById(R.id.team_avatar);
        holder.avatarView.setBorder(1, 0xFFDDDDDD);

        // checkbox
        holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

        // accessory
        holder.accessoryView = (ImageView) convertView.findViewById(R.id.iv_accessory);

        // Registers the row with ImageRecycler under this adapter; TeamsFragment.onDestroy passes
        // the same adapter to recycleAdapterView to release them.
        ImageRecycler.addAdapterView(this, convertView);

        convertView.setTag(holder);

        return convertView;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public int getPositionForSection(int section) {
        // Section ids are character codes. The first row whose upper-cased sort letters start with
        // that character is returned, or -1; section 66 ('B') matches a row sorted under "b".
        ContactInfo userGroup = null;
        for (int i = 0; i < super.getCount(); i++) {
            userGroup = super.getItem(i);
            String sortStr = userGroup.getSortLetters();

            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    /**
     * {@inheritDoc}
     */
    public int getSectionForPosition(int position) {
        ContactInfo userGroup = super.getItem(position);
        // Unlike getPositionForSection, this does not upper-case, so the two agree only when the
        // first sort character is already unchanged by upper-casing.
        return (int) userGroup.getSortLetters().charAt(0);
    }

    private Comparator<ContactInfo> teamComparator = new Comparator() {
        private int compareContacts(ContactInfo lhs, ContactInfo rhs) {
            ContactInfo contact1 = lhs;
            ContactInfo contact2 = rhs;

            // sort teams by their sort letters, then by the team name
            boolean sameLetters = contact1.getSortLetters().equals(contact2.getSortLetters());
            // When the letters differ, "@" always sorts first and "#" always sorts last. For
            // example, "@" against "A" gives -1, and "#" against "Z" gives 1 from the next branch.
            if (!sameLetters && (contact1.getSortLetters().equals("@") || contact2.getSortLetters().equals("#"))) {
                return -1;
            } else if (!sameLetters && (contact1.getSortLetters().equals("#") || contact2.getSortLetters().equals("@"))) {
                return 1;
            } else {
                // Other letters compare as plain strings; only equal letters fall through to the
                // name comparison.
                int sortLetterComp = contact1.getSortLetters().compareTo(contact2.getSortLetters());
                if (sortLetterComp != 0) {
                    return sortLetterComp;
                }
                UserTeam team1 = (UserTeam) contact1.getUserObject();
                UserTeam team2 = (UserTeam) contact2.getUserObject();
                // Ties break by name ignoring case, so "alpha" and "Beta" under the same letter
                // keep that order.
                return team1.getName().compareToIgnoreCase(team2.getName());
            }
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareContacts((ContactInfo) o1, (ContactInfo) o2);
        }
    };

    /**
     * Must run after items are added, so equal sort letters sit next to each other;
     * updateSectionLetter depends on that grouping.
     */
    public void sort() {
        super.sort(teamComparator);
    }

    /**
     * update the alphabet letter of section
     */
    private void updateSectionLetter(ContactInfo contact, ViewHolder holder, int position) {
        // Rows A, A, B get headers at positions 0 and 2 only, because position 1 is not the first
        // index returned for section A.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            holder.catalogView.setVisibility(View.VISIBLE);
            holder.catalogView.setText(contact.getSortLetters());
        } else {
            holder.catalogView.setVisibility(View.GONE);
        }
    }

    @Override
    public Filter getFilter() {
        // Created lazily and then reused, so every filter call shares one TeamFilter.
        if (mFilter == null) {
            mFilter = new TeamFilter();
        }

        return mFilter;
    }

    @Override
    protected boolean isMatched(ContactInfo teamGroup) {
        // Null never matches and an empty filter matches everything. Otherwise the name must
        // contain the filter anywhere, not only at the start, so "Sales Team" matches "team".
        if (teamGroup == null) {
            return false;
        }

        if (TextUtils.isEmpty(mFilterString)) {
            return true;
        }

        String name = teamGroup.getDisplayName();
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        // A fixed English locale keeps lower-casing independent of the device language.
        String prefix = mFilterString.toString().toLowerCase(Locale.ENGLISH);

        // check the prefix;
        int location = name.toLowerCase(Locale.ENGLISH).indexOf(prefix);
        if (location != -1) {
            return true;
        }

        return false;
    }

    /**
     * Following android.widget.Filter, performFiltering runs on a worker thread and publishResults
     * on the UI thread, hence the mLock sections around shared lists.
     */
    private class TeamFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The first pass copies the full list into mOriginalValues, so later passes filter the
            // full list rather than a previous result.
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<>(mObjects);
                }
            }

            // An empty prefix restores a copy of every original item.
            if (TextUtils.isEmpty(prefix)) {
                ArrayList<ContactInfo> list;
                synchronized (mLock) {
                    list = new ArrayList<>(mOriginalValues);
                }
                results.values = list;
                results.count = list.size();
            } else {
                prefix.toString().toLowerCase();

                ArrayList<ContactInfo> values;
                synchronized (mLock) {
                    values = new ArrayList<>(mOriginalValues);
                }

                final int count = values.size();
                final ArrayList<ContactInfo<?>> newValues = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    final ContactInfo<?> value = values.get(i);
                    // isMatched reads mFilterString rather than this prefix, so the value set
                    // through setFilterString decides what matches.
                    final boolean isMatched = isMatched(value);
                    if (isMatched) {
                        newValues.add(value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //noinspection unchecked
            mObjects = (List<ContactInfo>) results.values;
            // A non-empty result is redrawn; an empty result invalidates the data set instead.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Caches the row's child views from newView, so bindView avoids repeated view lookups.
     */
    private static class ViewHolder {
        TextView catalogView;
        TextView titleView;
        TextView subtitleView;
        ImageView indicatorView;

        // avatar
        MXAvatarImageView avatarView;

        // checkbox
        CheckBox checkBox;

        // accessory view
        ImageView accessoryView;
    }

    public void setItemSelectable(boolean itemSelectable) {
        this.itemSelectable = itemSelectable;
    }

    /**
     * Removes only the first item wrapping an equal team and then stops, because removal shifts
     * the remaining indices.
     */
    public void remove(UserTeam team) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getUserObject().equals(team)) {
                super.remove(getItem(i));
                break;
            }
        }
    }
}
