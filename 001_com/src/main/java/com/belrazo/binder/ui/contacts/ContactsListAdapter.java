/*
 * Backs a contact list that mixes person rows (types 3 and 4) with directory rows (type 5), with
 * optional selection checkboxes, a pending marker for organization members and alphabetical
 * section headers. newView inflates one of two layouts and keeps a ViewHolder in the view's tag;
 * bindView takes that holder back and fills it through bindContact, which also recomputes the
 * item's sort letters and shows a header only on the first row of each letter. Filtering copies
 * the full list into mOriginalValues on first use and then keeps items whose name, email or phone
 * contains the filter text. sort() orders items by sort letters, then by display name.
 */
package com.belrazo.binder.ui.contacts;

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
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ContactsListAdapter extends FilterableArrayAdapter<ContactInfo<?>> implements SectionIndexer {

    /**
     * When false, the checkbox of person rows is hidden; it has no effect on directory rows, whose
     * layout has no checkbox.
     */
    private boolean itemSelectable;
    /**
     * While true, bindContact passes an empty picture path instead of the user's picture, so only
     * the initials are passed to the avatar for rows bound during a scroll.
     */
    private boolean scrolling = false;
    /**
     * When false, bindContact skips recomputing sort letters and always hides the section header.
     */
    private boolean sortEnabled = true;
    /**
     * Only type 4 rows react to this flag; other rows always hide the status view.
     */
    private boolean pendingStatusShown;

    public ContactsListAdapter(Context context) {
        super(context);
    }

    public void setItemSelectable(boolean itemSelectable) {
        this.itemSelectable = itemSelectable;
    }

    public void showPendingStatus(boolean show) {
        this.pendingStatusShown = show;
    }

    /**
     * Sorts with sortComparator, which reads each item's current sort letters, then resets the
     * display name of every item in both the visible list and the filter snapshot, each only when
     * it exists.
     */
    public void sort() {
        super.sort(sortComparator);
        if (mObjects != null) {
            for (ContactInfo contactInfo : mObjects) {
                contactInfo.setDisplayName(null);
            }
        }

        if (mOriginalValues != null) {
            for (ContactInfo contactInfo : mOriginalValues) {
                contactInfo.setDisplayName(null);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        ContactInfo c = getItem(position);
        int contactType = c.getType();
        switch (contactType) {
            case 3:
            case 4:
                return 0;
            case 5:
                return 1;
        }

        return -1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    protected void bindView(View convertView, Context context, int position) {
        ContactInfo c = super.getItem(position);

        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.bindContact(c, position);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        View convertView = null;
        ViewHolder holder = new ViewHolder();

        ContactInfo contactInfo = getItem(position);
        int viewType = contactInfo.getType();
        if (viewType == 5) {
            convertView = LayoutInflater.from(context).inflate(R.layout.people_list_division_department_item, null);
            holder.catalogView = (TextView) convertView.findViewById(R.id.catalog);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.avatarView = (MXAvatarImageView) convertView.findViewById(R.id.user_avatar);

            holder.indicatorView = (ImageView) convertView.findViewById(R.id.iv_disclosure);
            // Any click listener on the disclosure icon is cleared, so taps fall through to the
            // row itself.
            holder.indicatorView.setOnClickListener(null);
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.people_list_item, null);
            holder.catalogView = (TextView) convertView.findViewById(R.id.catalog);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.tv_subtitle);
            holder.indicatorView = (ImageView) convertView.findViewById(R.id.iv_indicator);
            holder.avatarView = (MXAvatarImageView) convertView.findViewById(R.id.user_avatar);

            holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
            // The status text is set once at inflation; bindContact only toggles its visibility.
            holder.statusView.setText(R.string.Pending);
        }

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
        ContactInfo<?> c = null;
        char firstChar;
        for (int i = 0; i < super.getCount(); i++) {
            c = super.getItem(i);
            String sortStr = c.getSortLetters();
            firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        ContactInfo<?> c = super.getItem(position);
        return c.getSortLetters().charAt(0);
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ContactFilter();
        }
        return mFilter;
    }

    @Override
    protected boolean isMatched(ContactInfo c) {
        if (c == null) {
            return false;
        }

        if (TextUtils.isEmpty(mFilterString)) {
            return true;
        }

        String name = c.getDisplayName();
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        String prefix = mFilterString.toString().toLowerCase(Locale.ENGLISH);
        int location;
        location = name.toLowerCase(Locale.ENGLISH).indexOf(prefix);
        if (location != -1) {
            return true;
        }

        String email = c.getEmail();
        if (!TextUtils.isEmpty(email)) {
            location = email.toLowerCase(Locale.ENGLISH).indexOf(prefix);
            if (location != -1) {
                return true;
            }
        }

        String phoneNumber = c.getPhoneNum();
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        location = phoneNumber.indexOf(prefix);
        return location != -1;
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the UI
     * thread, which is why the shared lists are copied under mLock.
     */
    private class ContactFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The full list is copied only on the first filter call; after that mObjects holds
            // just the current result and mOriginalValues stays the source for every later filter.
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<ContactInfo<?>>(mObjects);
                }
            }

            // An empty prefix restores a fresh copy of the whole snapshot.
            if (TextUtils.isEmpty(prefix)) {

                ArrayList<ContactInfo<?>> list;
                synchronized (mLock) {
                    list = new ArrayList<ContactInfo<?>>(mOriginalValues);
                }

                results.values = list;
                results.count = list.size();
            } else {
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<ContactInfo<?>> values;
                synchronized (mLock) {
                    // Iterating a copy keeps mLock held only for the copy, not for the whole
                    // matching loop.
                    values = new ArrayList<ContactInfo<?>>(mOriginalValues);
                }

                final int count = values.size();
                final ArrayList<ContactInfo<?>> newValues = new ArrayList<ContactInfo<?>>();

                for (int i = 0; i < count; i++) {
                    final ContactInfo<?> value = values.get(i);

                    // The item test goes through isMatched, which reads mFilterString; prefix here
                    // only decides between copying all items and testing them.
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
            // The result list replaces the visible one; with zero results the adapter reports the
            // data set invalidated rather than changed.
            mObjects = (List<ContactInfo<?>>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Holds the child views found by newView; for directory rows checkBox, subtitleView and
     * statusView stay null.
     */
    private class ViewHolder {
        TextView catalogView;
        TextView titleView;
        TextView subtitleView;
        CheckBox checkBox;
        ImageView indicatorView;
        MXAvatarImageView avatarView;
        TextView statusView;

        /**
         * Person rows get name, email, a shape type 0 avatar with presence, a checkbox mirroring
         * isChecked, and the pending status; directory rows get their display name and a fixed
         * directory icon.
         */
        public void bindContact(ContactInfo c, int position) {
            int type = c.getType();
            switch (type) {
                case 3:
                case 4: {
                    UserObject user = c.toUserObject();
                    titleView.setText(UserNameUtil.getDisplayName(user));
                    subtitleView.setVisibility(View.VISIBLE);
                    subtitleView.setText(user.getEmail());
                    avatarView.setShapeType(0);
                    String path = "";
                    if (!scrolling) {
                        path = user.getPicture2x();
                    }
                    avatarView.setAvatarPicture2x(path, UserNameUtil.getInitials(user));
                    // Presence is shown only when the user is online and the feature config allows
                    // the online indicator.
                    avatarView.showPresence(user.isOnline() && MXUIFeatureConfig.hasOnLineIndicator());

                    checkBox.setVisibility(itemSelectable ? View.VISIBLE : View.GONE);
                    checkBox.setChecked(c.isChecked());

                    // Type 4 rows count as organization contacts: the pending marker appears only
                    // when pendingStatusShown is on and the user is a BizGroupMember reporting
                    // isPending, and the indicator is hidden for them while type 3 rows show it.
                    boolean isOrgContact = (type == 4);
                    if (pendingStatusShown && isOrgContact) {
                        boolean pending = false;
                        if (user instanceof BizGroupMember) {
                            pending = ((BizGroupMember) user).isPending();
                        }
                        statusView.setVisibility(pending ? View.VISIBLE : View.GONE);
                    } else {
                        statusView.setVisibility(View.GONE);
                    }

                    indicatorView.setVisibility(isOrgContact ? View.GONE : View.VISIBLE);
                    break;
                }
                case 5: {
                    titleView.setText(c.getDisplayName());
                    avatarView.setAvatarPictureResource(R.drawable.business_directory);
                    break;
                }
            }

            // Sort letters are recomputed from the display name on every bind, so the header logic
            // uses the current name.
            if (sortEnabled) {
                String name = c.getDisplayName();
                updateSortLetters(name, c, position);
            } else {
                catalogView.setVisibility(View.GONE);
            }
        }

        /**
         * Takes the first character upper-cased: A to Z is kept, a character in the range U+4E00
         * to U+9FA5 is mapped through ContactInfo.getChineseSortLetters, and anything else or an
         * empty name becomes "#". So "alice" gives "A" and "9lives" gives "#".
         */
        private void updateSortLetters(String name, ContactInfo c, int position) {
            if (!TextUtils.isEmpty(name)) {
                String sortString = name.substring(0, 1).toUpperCase();
                if (sortString.matches("[A-Z]")) {
                    c.setSortLetters(sortString.toUpperCase());
                } else if (sortString.matches("[\u4e00-\u9fa5]+")) {
                    c.setSortLetters(ContactInfo.getChineseSortLetters(sortString));
                } else {
                    c.setSortLetters("#");
                }

            } else {
                c.setSortLetters("#");
            }

            // A header shows only on the first position that has this letter; for Adam at 0 and
            // Amy at 1, row 0 shows "A" and row 1 hides it. Other rows' sort letters come from
            // their own last bind.
            int section = getSectionForPosition(position);
            if (position == getPositionForSection(section)) {
                catalogView.setVisibility(View.VISIBLE);
                catalogView.setText(c.getSortLetters());
            } else {
                catalogView.setVisibility(View.GONE);
            }
        }
    }

    public boolean isScrolling() {
        return scrolling;
    }

    /**
     * Takes effect only for rows bound after the change; rows already on screen keep the path they
     * were given.
     */
    public void setScrolling(boolean isScrolling) {
        scrolling = isScrolling;
    }

    public boolean isSort() {
        return this.sortEnabled;
    }

    /**
     * Takes effect only for rows bound after the change; it does not re-sort the list.
     */
    public void setIsSort(boolean isSort) {
        this.sortEnabled = isSort;
    }

    /**
     * "@" sorts before every other letter and "#" after every other letter; otherwise letters
     * compare by char code, then display names case-insensitively with null treated as "". So "@"
     * vs "A" gives -1, "#" vs "Z" gives 1, and "alice" comes before "Bob" under the same letter
     * "A".
     */
    private static Comparator<ContactInfo> sortComparator = new Comparator<ContactInfo>() {
        @Override
        public int compare(ContactInfo lhs, ContactInfo rhs) {
            return compareContacts(lhs, rhs);
        }

        private int compareContacts(ContactInfo lhs, ContactInfo rhs) {
            if ((lhs.getSortLetters().equals("@") && !rhs.getSortLetters().equals("@"))
                    || (rhs.getSortLetters().equals("#") && !lhs.getSortLetters().equals("#"))) {
                return -1;
            } else if ((lhs.getSortLetters().equals("#") && !rhs.getSortLetters().equals("#"))
                    || (rhs.getSortLetters().equals("@") && !lhs.getSortLetters().equals("@"))) {
                return 1;
            } else {
                int sortLetterComp = lhs.getSortLetters().compareTo(rhs.getSortLetters());
                if (sortLetterComp != 0) {
                    return sortLetterComp;
                }

                String lhsDisplayName = lhs.getDisplayName();
                String rhsDisplayName = rhs.getDisplayName();
                if (lhsDisplayName == null) {
                    lhsDisplayName = "";
                }
                if (rhsDisplayName == null) {
                    rhsDisplayName = "";
                }

                return lhsDisplayName.compareToIgnoreCase(rhsDisplayName);
            }
        }
    };

    @Override
    public void add(ContactInfo<?> c) {
        if (c == null) {
            return;
        }
        ContactInfo<?> cachedContact = null;
        for (int i = 0; i < getCount(); ++i) {
            cachedContact = (ContactInfo) getItem(i);
            if (cachedContact == c) {
                return;
            }
        }
        super.add(c);
    }

    /**
     * Removes only the first item whose user object is this exact UserContact instance, by
     * reference, then stops; a null argument or no match leaves the list unchanged.
     */
    public void remove(UserContact c) {
        if (c == null) {
            return;
        }
        ContactInfo<?> cachedContact = null;
        Object object;
        for (int i = 0; i < getCount(); ++i) {
            cachedContact = (ContactInfo) getItem(i);
            object = cachedContact.getUserObject();
            if (object instanceof UserContact) {
                if (object == c) {
                    super.remove(cachedContact);
                    break;
                }
            }
        }
    }
}
