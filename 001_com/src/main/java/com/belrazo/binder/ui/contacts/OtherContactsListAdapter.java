/*
 * Lists contacts with an Invite action. Each row shows a name, an email or phone subtitle, an
 * initials avatar, a section-letter header, and either a checkbox or an Invite button depending on
 * itemSelectable. Rows are built once in newView with a ViewHolder tag and filled in bindView.
 * Section headers depend on getSectionForPosition and getPositionForSection agreeing on the first
 * sort character. Filtering snapshots the full list into mOriginalValues on first use and narrows
 * mObjects through isMatched. Invite clicks reach the OnEventListener along with the row's
 * ContactInfo.
 */
package com.belrazo.binder.ui.contacts;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.GoogleContact;
import com.belrazo.binder.ui.vo.LocalContact;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class OtherContactsListAdapter extends FilterableArrayAdapter<ContactInfo> implements View.OnClickListener, SectionIndexer {
    /**
     * Receives Invite button clicks; while it is null, clicks are ignored.
     */
    private OnEventListener eventListener;
    /**
     * When true, rows show a checkbox and hide the Invite button, and when false the reverse. It
     * is read on every bind, so changing it shows only after the rows are rebound.
     */
    private boolean itemSelectable;

    public interface OnEventListener {
        void onInvite(ContactInfo contactInfo);

    }

    private boolean scrolling = false;

    public OtherContactsListAdapter(Context context) {
        super(context);
    }

    /**
     * Apart from the @ and # rules, sort letters compare with case-sensitive String.compareTo, so
     * "B" sorts before "a". Ties fall back to display names ignoring case, so "alpha" comes before
     * "Beta".
     */
    private Comparator<ContactInfo> comparator = new Comparator<ContactInfo>() {
        @Override
        public int compare(ContactInfo lhs, ContactInfo rhs) {
            // "@" always sorts first and "#" always last. Items sharing a sort letter are ordered
            // by display name.
            if (!lhs.getSortLetters().equals(rhs.getSortLetters())
                    && (lhs.getSortLetters().equals("@") || rhs.getSortLetters().equals("#"))) {
                return -1;
            } else if (!lhs.getSortLetters().equals(rhs.getSortLetters())
                    && (lhs.getSortLetters().equals("#") || rhs.getSortLetters().equals("@"))) {
                return 1;
            } else {
                int sortLetterComp = lhs.getSortLetters().compareTo(rhs.getSortLetters());
                if (sortLetterComp != 0) {
                    return sortLetterComp;
                } else {
                    return lhs.getDisplayName().compareToIgnoreCase(rhs.getDisplayName());
                }
            }
        }
    };

    public void sort() {
        super.sort(comparator);
    }

    public void setOnEventListener(OnEventListener listener) {
        this.eventListener = listener;
    }

    @Override
    protected void bindView(View convertView, Context context, int position) {
        ContactInfo<?> c = super.getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        bindContactView(convertView, c);
        // Overrides the icon set in bindContactView: type 1 gets common_contact, type 2 gets
        // google_contact, and any other type keeps common_contact.
        int contactType = c.getType();
        switch (contactType) {
            case 1:
                holder.iconView.setImageResource(R.drawable.common_contact);
                break;
            case 2:
                holder.iconView.setImageResource(R.drawable.google_contact);
                break;
            default:
                break;
        }

        // A header shows only on the first row of its section. For sort letters A, A, B the
        // sections are 65, 65, 66; positions 0 and 2 match getPositionForSection and show A and B,
        // while position 1 hides its header.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            holder.sectionView.setVisibility(View.VISIBLE);
            holder.sectionView.setText(c.getSortLetters());
        } else {
            holder.sectionView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills one contact's row; the row view must carry the ViewHolder that newView attached as its
     * tag.
     */
    private void bindContactView(View convertView, ContactInfo c) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        String displayName = c.getDisplayName();
        holder.titleView.setText(displayName);
        holder.subtitleView.setVisibility(View.VISIBLE);
        String email = c.getEmail();
        // The phone number is used only when the email is null or empty.
        if (TextUtils.isEmpty(email)) {
            holder.subtitleView.setText(c.getPhoneNum());
        } else {
            holder.subtitleView.setText(email);
        }
        holder.subtitleView.setTextColor(Color.BLACK);
        // No picture path is passed, so the avatar shows initials taken from the display name.
        holder.avatarView.setAvatarPicture(null, UserNameUtil.getInitials(displayName, null));
        holder.avatarView.showPresence(false);
        holder.checkBox.setVisibility(itemSelectable ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(c.isChecked());
        holder.iconView.setImageResource(R.drawable.common_contact);

        // set status invited or invite
        boolean isInvited = false;
        // Only LocalContact and GoogleContact user objects carry an invited flag; any other object
        // leaves the button enabled and labelled Invite.
        Object obj = c.getUserObject();
        if (obj instanceof LocalContact) {
            isInvited = ((LocalContact) obj).isInvited();
        } else if (obj instanceof GoogleContact) {
            isInvited = ((GoogleContact) obj).isInvited();
        }
        holder.actionButton.setVisibility(itemSelectable ? View.GONE : View.VISIBLE);
        holder.actionButton.setEnabled(!isInvited);
        holder.actionButton.setText(isInvited ? R.string.Invited : R.string.Invite);
        // The tag lets onClick tell which contact the shared button listener was pressed for.
        holder.actionButton.setTag(c);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        // Inflated with a null parent, so the parent's layout params are not applied to the row
        // root.
        View convertView = LayoutInflater.from(context).inflate(R.layout.non_belrazo_contact_list_item, null);
        ViewHolder holder = new ViewHolder();
        holder.sectionView = (TextView) convertView.findViewById(R.id.catalog);
        holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
        holder.subtitleView = (TextView) convertView.findViewById(R.id.tv_subtitle);
        holder.iconView = (ImageView) convertView.findViewById(R.id.iv_indicator);
        holder.avatarView = (MXAvatarImageView) convertView.findViewById(R.id.user_avatar);
        holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
        holder.actionButton = (Button) convertView.findViewById(R.id.btn_action);
        // The adapter itself is the one listener for every row's button; the tag set in
        // bindContactView tells the rows apart.
        holder.actionButton.setOnClickListener(this);
        convertView.setTag(holder);
        ImageRecycler.addAdapterView(this, convertView);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Created lazily and reused, so the snapshot in mOriginalValues survives between filter
        // runs.
        if (mFilter == null) {
            mFilter = new ContactFilter();
        }
        return mFilter;
    }

    public void setItemSelectable(boolean itemSelectable) {
        this.itemSelectable = itemSelectable;
    }

    /**
     * <p>
     * A filter that constrains the content of the adapter to the contacts
     * whose display name or email contains the filter string.
     * </p>
     */
    private class ContactFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // The first run copies the current items as the unfiltered source; later runs filter
            // from that copy, not from the already narrowed mObjects.
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<ContactInfo>(mObjects);
                }
            }

            // An empty constraint restores a fresh copy of every original item.
            if (TextUtils.isEmpty(prefix)) {
                ArrayList<ContactInfo> list;
                synchronized (mLock) {
                    list = new ArrayList<ContactInfo>(mOriginalValues);
                }
                results.values = list;
                results.count = list.size();
            } else {
                prefix.toString().toLowerCase();

                ArrayList<ContactInfo> values;
                synchronized (mLock) {
                    values = new ArrayList<ContactInfo>(mOriginalValues);
                }

                final int count = values.size();
                final ArrayList<ContactInfo> newValues = new ArrayList<ContactInfo>();

                // Each item kept must pass isMatched, which tests against mFilterString.
                for (int i = 0; i < count; i++) {
                    final ContactInfo<?> value = values.get(i);
                    if (isMatched(value)) {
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
            // noinspection unchecked
            mObjects = (List<ContactInfo>) results.values;
            // With no results the list is invalidated rather than just changed, so observers treat
            // the old data as no longer valid.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Case-insensitive substring test, first on the display name and then on the email. A null
     * contact gives false, an empty filter gives true, and an empty display name gives false even
     * if the email would match. Example: filter "TEAM" against "Sales Team" lowercases to "team",
     * which is found at index 6, so it matches.
     */
    @Override
    protected boolean isMatched(ContactInfo contact) {

        if (contact == null)
            return false;
        if (TextUtils.isEmpty(mFilterString))
            return true;

        String name = contact.getDisplayName();
        if (TextUtils.isEmpty(name))
            return false;
        String prefix = mFilterString.toString().toLowerCase(Locale.ENGLISH);
        int location = name.toLowerCase(Locale.ENGLISH).indexOf(prefix);
        if (location != -1)
            return true;
        String email = contact.getEmail();
        if (TextUtils.isEmpty(email))
            return false;
        location = email.toLowerCase(Locale.ENGLISH).indexOf(prefix);
        if (location != -1)
            return true;
        return false;
    }

    /**
     * Returns the first item whose email equals mail ignoring case. Returns null for a null mail
     * or when nothing matches.
     */
    public ContactInfo<?> getItem(String mail) {
        if (mail == null) {
            return null;
        }

        for (int i = 0; i < getCount(); i++) {
            String itemEmail = getItem(i).getEmail();
            if (itemEmail != null && itemEmail.toLowerCase().equals(mail.toLowerCase())) {
                return (ContactInfo<?>) getItem(i);
            }
        }
        return null;
    }

    /**
     * Skips null and any contact already held as the same instance; an equal but distinct object
     * is still added.
     */
    @Override
    public void add(ContactInfo contact) {
        if (contact == null) {
            return;
        }
        ContactInfo c = null;
        for (int i = 0; i < getCount(); i++) {
            c = getItem(i);
            if (c == contact) {
                return;
            }
        }
        super.add(contact);
    }

    /**
     * Fires onInvite only for views tagged with a ContactInfo, and only while a listener is set.
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof ContactInfo && eventListener != null) {
            eventListener.onInvite((ContactInfo) tag);
        }
    }

    // implementations of SectionIndexer
    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Returns the first position whose sort letters, after upper-casing, start with the character
     * code sectionIndex, or -1 when none does. Each call scans from the start of the list.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        ContactInfo<?> c = null;
        for (int i = 0; i < super.getCount(); i++) {
            c = (ContactInfo<?>) super.getItem(i);
            String sortStr = c.getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The section number is the character code of the first sort letter, so "B" gives 66; sort
     * letters must be non-empty.
     */
    @Override
    public int getSectionForPosition(int position) {
        ContactInfo<?> c = super.getItem(position);
        return c.getSortLetters().charAt(0);
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    /**
     * Caches a row's child views so that binding skips repeated findViewById lookups.
     */
    private static class ViewHolder {
        CheckBox checkBox;

        MXAvatarImageView avatarView;

        TextView sectionView;

        TextView titleView;

        TextView subtitleView;

        ImageView iconView;
        public Button actionButton;
    }
}
