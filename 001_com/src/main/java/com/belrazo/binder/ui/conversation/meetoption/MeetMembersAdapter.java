/*
 * A list adapter of contacts for choosing meeting members, with one checkbox row per contact plus
 * an optional "Invite" row added when a feature flag is on. That row is a single shared static
 * ContactInfo recognised by reference. The constructor and clear add it, the comparator keeps it
 * last, getCheckedItems and getAllItems skip it, and bindView and getItemViewType draw it
 * differently. Bulk selection methods hold the base adapter's mLock while walking its mObjects
 * list, and each row's views are cached in a holder stored as the view's tag.
 */
package com.belrazo.binder.ui.conversation.meetoption;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MeetMembersAdapter extends EnhancedArrayAdapter<ContactInfo<?>> {

    /**
     * Static, so every adapter instance shares this object and its checked flag, which selectAll
     * and deselectAll also change.
     */
    public static final ContactInfo<String> inviteButton = new ContactInfo<String>(null);

    /**
     * These values must stay below getViewTypeCount, which returns 2.
     */
    public static final int ITEM_TYPE_NORMAL = 0;
    public static final int ITEM_TYPE_INVITE = 1;

    private class MemberViewHolder {
        public MXAvatarImageView avatar;
        public CheckBox checkBox;
        public TextView nameText;
    }

    public MeetMembersAdapter(Context context) {
        super(context);
        // When the flag is off the adapter holds no invite row at all.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_invite_meet_in_binder)) {
            super.add(inviteButton);
        }
    }

    public List<ContactInfo<?>> getCheckedItems() {
        List<ContactInfo<?>> items;
        // Builds a new list under the lock, so changes the caller makes to the returned list do
        // not affect the adapter.
        synchronized (mLock) {
            items = new ArrayList<ContactInfo<?>>();
            int count = getCount();
            for (int i = 0; i < count; i++) {
                ContactInfo<?> c = super.getItem(i);
                if (c != null && c != inviteButton && c.isChecked()) {
                    items.add(c);
                }
            }
        }
        return items;
    }

    public List<ContactInfo<?>> getAllItems() {
        List<ContactInfo<?>> items;
        synchronized (mLock) {
            items = new ArrayList<ContactInfo<?>>();
            int count = getCount();
            for (int i = 0; i < count; i++) {
                ContactInfo<?> c = super.getItem(i);
                if (c != null && c != inviteButton) {
                    items.add(c);
                }
            }
        }
        return items;
    }

    /**
     * The invite row always sorts last. Names compare case-sensitively, so "Bob" sorts before
     * "alice" because uppercase letters come first. If either name is null, the result is 0.
     */
    private Comparator<ContactInfo<?>> nameComparator = new Comparator<ContactInfo<?>>() {
        @Override
        public int compare(ContactInfo<?> arg0, ContactInfo<?> arg1) {
            if (arg0 == inviteButton) {
                return 1;
            } else if (arg1 == inviteButton) {
                return -1;
            }

            String name0 = arg0.getDisplayName();
            String name1 = arg1.getDisplayName();
            if (name0 != null && name1 != null) {
                return name0.compareTo(name1);
            }
            return 0;
        }
    };

    public void sort() {
        super.sort(nameComparator);
    }

    @Override
    protected void bindView(View convertView, Context context, int position) {
        MemberViewHolder holder = (MemberViewHolder)convertView.getTag();
        ContactInfo<?> user = getItem(position);
        // The invite row gets the add icon, a hidden and unchecked checkbox, and the Invite label
        // in its own colour.
        if (user == inviteButton) {
            holder.avatar.setAvatarPictureResource(R.drawable.common_cell_add);
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setChecked(false);
            holder.nameText.setText(R.string.Invite);
            holder.nameText.setTextColor(ApplicationDelegate.getColor(R.color.invite_text_color));
        } else {
            // For a contact row, the avatar depends on the wrapped object's type. Teams, whether a
            // team BinderMember or a UserTeam, get a fixed team icon. Unknown types get an empty
            // avatar.
            holder.checkBox.setVisibility(View.VISIBLE);

            String avatar_path = null;
            Object userObject = user.getUserObject();
            if (userObject instanceof UserContact) {
                avatar_path = ((UserContact) userObject).getPicture2x();
                holder.avatar.setAvatarPicture(avatar_path, ContactInfo.getInitials((UserContact) userObject));
            } else if (userObject instanceof BinderMember) {
                holder.avatar.setBorder(1, 0xFFDDDDDD);
                if (((BinderMember) userObject).isTeam()) { // Team
                    holder.avatar.setAvatarPictureResource(R.drawable.contacts_cell_team);
                } else {
                    avatar_path = ((BinderMember) userObject).getPicture2x();
                    holder.avatar.setAvatarPicture(avatar_path, ContactInfo.getInitials((BinderMember) userObject));
                }
            } else if (userObject instanceof UserTeam) {
                holder.avatar.setAvatarPictureResource(R.drawable.contacts_cell_team);
            } else if (userObject instanceof BizGroupMember) {
                BizGroupMember u = (BizGroupMember) userObject;
                avatar_path = u.getPicture2x();
                holder.avatar.setAvatarPicture(avatar_path, ContactInfo.getInitials(u));
            } else {
                holder.avatar.setAvatarPicture(null, null);
            }

            // The colour is set explicitly on every bind so that contact rows are always drawn in
            // black.
            holder.nameText.setTextColor(Color.BLACK);
            holder.nameText.setText(user.getDisplayName());
            holder.checkBox.setChecked(user.isChecked());
        }
    }

    @Override
    @SuppressLint("InflateParams")
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        // Inflated without a parent; applyItemLayout then supplies the list layout params.
        View convertView = LayoutInflater.from(context).inflate(R.layout.row_meet_member, null);
        MemberViewHolder holder = new MemberViewHolder();
        holder.avatar = (MXAvatarImageView)convertView.findViewById(R.id.iv_member_avatar);
        holder.checkBox = (CheckBox)convertView.findViewById(R.id.cb_indicator);
        holder.nameText = (TextView)convertView.findViewById(R.id.tv_member_name);

        convertView.setTag(holder);

        applyItemLayout(context, convertView);

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        ContactInfo<?> user = getItem(position);
        if (user == inviteButton) {
            return ITEM_TYPE_INVITE;
        } else {
            return ITEM_TYPE_NORMAL;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Returns true if the same object is present. Otherwise, if c has an email, only the email is
     * compared. If c has no email, a non-empty userId is compared instead. For example, c with
     * email "" and userId "u1" matches any item whose userId is "u1". This method runs without
     * taking mLock.
     */
    public boolean exist(ContactInfo<?> c) {
        if (c == null) {
            return false;
        }

        int count = super.getCount();
        String email0 = c.getEmail();
        String userId0 = c.getUserId();

        for (int i = 0; i < count; i++) {
            ContactInfo<?> item = getItem(i);
            if (item != null) {
                if (c == item) {
                    return true;
                }

                String email1 = item.getEmail();
                String userId1 = item.getUserId();

                if (!TextUtils.isEmpty(email0)) {
                    if (TextUtils.equals(email0, email1)) {
                        return true;
                    }
                } else {
                    if (!TextUtils.isEmpty(userId0) && TextUtils.equals(userId0, userId1)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Compares with equals, not by reference, and returns -1 when nothing matches.
     */
    public int indexOf(ContactInfo<?> c) {
        for (int i = 0; i < this.getCount(); i++) {
            if (this.getItem(i).equals(c)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * This also checks the invite row. Observers are notified only when notify-on-change is
     * enabled, while deselectAll notifies unconditionally.
     */
    public void selectAll() {
        synchronized(mLock) {
            for (ContactInfo<?> c : mObjects) {
                c.setChecked(true);
            }
            if (super.isNotifyOnChange()) {
                super.notifyDataSetChanged();
            }
        }
    }

    public void deselectAll() {
        synchronized(mLock) {
            for (ContactInfo<?> c: mObjects) {
                c.setChecked(false);
            }
            super.notifyDataSetChanged();
        }
    }

    /**
     * Returns true for an empty list or a list holding only the invite row.
     */
    public boolean isAllSelected () {
        synchronized(mLock) {
            for (ContactInfo<?> c : mObjects) {
                if (c == inviteButton){
                    continue; //when select all, we do not take invite button into account
                }
                if (!c.isChecked()) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Matches the wrapped user object by reference and removes only the first match. It does not
     * notify observers, so the list view changes only at a later notify.
     */
    public boolean removeItem(Object userObject) {
        if (mObjects == null) {
            return false;
        }
        Iterator<ContactInfo<?>> itor = mObjects.iterator();
        while(itor.hasNext()) {
            ContactInfo<?> i = itor.next();
            if (i != null && i.getUserObject() == userObject) {
                itor.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * Re-adds the invite row so it survives a clear while the flag is on.
     */
    @Override
    public void clear()
    {
        super.clear();
        if (Flaggr.getInstance().isEnabled(R.bool.enable_invite_meet_in_binder)) {
            super.add(inviteButton);
        }
    }

    /**
     * Both branches compute the same height: the cell size's second entry times the screen
     * density, truncated to whole pixels. For example, 60 at density 2.0 gives 120 px.
     */
    private void applyItemLayout(Context context, View convertView) {
        int cellHeight;
        float density = UIDevice.getDensity(context);
        if (AndroidUtils.isTablet(context)) {
            cellHeight = (int)(AppDefs.AVATAR_GRID_VIEW_CELL_SIZE[1] * density);
        } else {
            cellHeight = (int)(AppDefs.AVATAR_GRID_VIEW_CELL_SIZE[1] * density);
        }

        LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, cellHeight);
        convertView.setLayoutParams(lp);
    }
}
