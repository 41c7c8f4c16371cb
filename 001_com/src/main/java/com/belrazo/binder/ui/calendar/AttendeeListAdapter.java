/*
 * List adapter for meeting attendees that always carries one extra entry, the mock_invite
 * sentinel, which is drawn as an Invite row with an add icon. Rows are inflated from one
 * fixed-size layout and bound by inspecting each contact's underlying user object to choose the
 * avatar, presence dot and name. Binder members also get a host, pending or accepted role label,
 * whose visibility is set through setMemberRoleVisible. exist and remove match contacts by
 * identity, then by email, falling back to user id, and getInvitees returns every entry except the
 * sentinel.
 */
package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AttendeeListAdapter extends EnhancedArrayAdapter<ContactInfo<?>> {

    /**
     * Static and always 0, the only view type: getItemViewType must stay below getViewTypeCount,
     * which is 1, so the type check in bindView always passes.
     */
    private static int itemViewType = 0;

    // invite option is put as a mock ContactInfo object.
    public static final ContactInfo<String> mock_invite = new ContactInfo<>(null);

    public static class ViewHolder {
        public MXAvatarImageView icon;
        // attendee name
        public TextView memberName;
        // shows whether the attendee is host, pending or accepted
        public TextView memberRole;
        // the ContactInfo currently bound to this row
        public ContactInfo<?> userTag;
    }

    private boolean memberRoleVisible; // is memberRole field visible or not

    /**
     * Orders only by the sentinel, which compares greater than anything, while all other pairs
     * compare equal. Because Collections.sort is stable, real attendees keep their order and only
     * the invite entry moves: [A, invite, B] becomes [A, B, invite].
     */
    private Comparator<ContactInfo<? extends Object>> sortComparator
            = new Comparator<ContactInfo<? extends Object>>() {
        @Override
        public int compare(ContactInfo<? extends Object> lhs,
                           ContactInfo<? extends Object> rhs) {
            return compareContacts(lhs, rhs);
        }

        private int compareContacts(ContactInfo<? extends Object> o1,
                                    ContactInfo<? extends Object> o2) {
            // always put invite on the bottom of list
            if (o1 == mock_invite)
                return 1;
            else if (o2 == mock_invite)
                return -1;
            else
                return 0;
        }
    };

    public AttendeeListAdapter(Context context) {
        super(context);
        // always show "invite" option on the bottom of list
        super.add(mock_invite);
    }

    /**
     * Sorts the backing list in place; call it after adding attendees so the invite entry returns
     * to the end.
     */
    public void sort() {
        Collections.sort(mObjects, sortComparator);
    }

    /**
     * Delegates to the base adapter without calling sort(), so the invite row's position
     * afterwards depends on where the base adds items.
     */
    public void addAll(List<ContactInfo<?>> list) {
        super.addAll(list);
    }

    /**
     * A match is the same object, or else the same email when the query has a non-empty email, or
     * else the same user id when it has one. Email wins outright: a query with an email set and
     * user id 7 does not match an entry that has only user id 7. A query with neither field
     * matches only by identity, and null entries are skipped.
     */
    public boolean exist(ContactInfo<?> contact) {
        if (contact == null) {
            return false;
        }
        ContactInfo<?> c;
        int count = super.getCount();
        String email0, email1;
        String userId0, userId1;
        email0 = contact.getEmail();
        userId0 = contact.getUserId();
        for (int i = 0; i < count; i++) {
            c = getItem(i);
            if (c != null) {
                if (contact == c) {
                    return true;
                }
                email1 = c.getEmail();
                userId1 = c.getUserId();

                if (!TextUtils.isEmpty(email0)) {
                    if (TextUtils.equals(email0, email1)) {
                        return true;
                    }
                } else if (!TextUtils.isEmpty(userId0)) {
                    if (TextUtils.equals(userId0, userId1)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void remove(ContactInfo<?> contact) {
        if (contact == null) {
            return;
        }
        ContactInfo<?> c;
        int count = super.getCount();
        String email0, email1;
        String userId0, userId1;
        email0 = contact.getEmail();
        userId0 = contact.getUserId();
        for (int i = 0; i < count; i++) {
            c = getItem(i);
            if (c != null) {
                if (contact == c) {
                    super.remove(c);
                    return;
                }
                email1 = c.getEmail();
                userId1 = c.getUserId();

                if (!TextUtils.isEmpty(email0)) {
                    if (TextUtils.equals(email0, email1)) {
                        super.remove(c);
                        return;
                    }
                } else if (!TextUtils.isEmpty(userId0)) {
                    if (TextUtils.equals(userId0, userId1)) {
                        super.remove(c);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Builds a new list on each call holding every entry except the sentinel, in current list
     * order.
     */
    public List<ContactInfo<?>> getInvitees() {
        List<ContactInfo<?>> invitees = new ArrayList<ContactInfo<?>>();
        int count = super.getCount();
        ContactInfo<?> c;
        for (int i = 0; i < count; i++) {
            c = getItem(i);
            if (c != mock_invite) {
                invitees.add(c);
            }
        }
        return invitees;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        ViewHolder vh = (ViewHolder) view.getTag();
        ContactInfo<?> user = getItem(position);
        vh.userTag = user;
        int type = getItemViewType(position);
        // Visibility follows the adapter-wide flag for every row, the Invite row included.
        vh.memberRole.setVisibility(memberRoleVisible ? View.VISIBLE : View.GONE);
        if (type == itemViewType) {
            // contact avatar pic
            if (user == mock_invite) {
                vh.memberName.setText(R.string.Invite);
                vh.memberName.setTextColor(ApplicationDelegate.getColor(R.color.invite_text_color));
                vh.icon.setAvatarPictureResource(R.drawable.common_cell_add);
                vh.icon.setBorderWidth(0);
                vh.icon.showPresence(false);
            } else {
                // avatar_path is filled only when the object is a UserObject; otherwise the
                // branches below pass a null path together with the initials.
                Object obj = user.getUserObject();
                String avatar_path = null;
                if (obj instanceof UserObject) {
                    avatar_path = ((UserObject) obj).getPicture2x();
                }
                if (obj instanceof UserContact) {
                    UserContact u = (UserContact) obj;
                    vh.icon.setAvatarPicture(avatar_path, ContactInfo.getInitials(u));
                    vh.icon.showPresence(u.isOnline() && MXUIFeatureConfig.hasOnLineIndicator());

                } else if (obj instanceof BinderMember) {
                    // Team members get the team icon and no presence call. For the role label,
                    // access type is checked before status, so a pending host is still labelled
                    // Host and every other non-pending member is labelled Accepted.
                    BinderMember u = (BinderMember) obj;
                    if (u.isTeam()) {
                        vh.icon.setAvatarPictureResource(R.drawable.contacts_cell_team);
                    } else {
                        vh.icon.setAvatarPicture(avatar_path, ContactInfo.getInitials(u));
                        vh.icon.showPresence(u.isOnline() && MXUIFeatureConfig.hasOnLineIndicator());
                    }
                    // 300: host access type, 10: pending status
                    if (u.getAccessType() == 300) {
                        vh.memberRole.setText(String.format("(%s)", ApplicationDelegate.getString(R.string.Host)));
                    } else if (u.getStatus() == 10) {
                        vh.memberRole.setText(String.format("(%s)", ApplicationDelegate.getString(R.string.Pending)));
                    } else {
                        vh.memberRole.setText(String.format("(%s)", ApplicationDelegate.getString(R.string.Accepted)));
                    }
                } else if (obj instanceof UserTeam) {
                    vh.icon.setAvatarPictureResource(R.drawable.contacts_cell_team);
                } else if (obj instanceof BizGroupMember) {
                    BizGroupMember u = (BizGroupMember) obj;
                    vh.icon.setAvatarPicture(avatar_path, ContactInfo.getInitials(u));
                    vh.icon.showPresence(u.isOnline() && MXUIFeatureConfig.hasOnLineIndicator());
                } else {
                    // A null or unrecognised user object falls through to here and gets an empty
                    // avatar and no presence dot.
                    vh.icon.setAvatarPicture(null, null);
                    vh.icon.showPresence(false);
                }
                // Real contacts get border width 2 and the Invite row gets 0; both set it on every
                // bind because rows are reused across positions.
                vh.icon.setBorderWidth(2);

                // member name text
                if (obj instanceof BinderMember && ((BinderMember)obj).isTeam()) {
                    // Team binder members show the team name rather than the contact's display
                    // name.
                    vh.memberName.setText(((BinderMember) obj).getTeamName());
                } else {
                    vh.memberName.setText(user.getDisplayName());
                }
                vh.memberName.setTextColor(-16777216);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return itemViewType;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Ignores position and resource: every row is inflated from row_invited_member with no parent,
     * then given the fixed avatar-cell width and height as AbsListView layout parameters, the type
     * a list or grid parent expects.
     */
    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        ViewHolder vh = new ViewHolder();

        View view = View.inflate(context, R.layout.row_invited_member, null);
        vh.icon = view.findViewById(R.id.iv_member_avatar);
        vh.memberName = view.findViewById(R.id.tv_member_name);
        vh.memberName.setVisibility(View.VISIBLE);
        vh.memberRole = view.findViewById(R.id.tv_member_role);

        // fixed cell size
        int w = ApplicationDelegate.getDimen(R.dimen.member_avatar_cell_width);
        int h = ApplicationDelegate.getDimen(R.dimen.member_avatar_cell_height);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(w, h);
        view.setLayoutParams(params);
        // Storing the holder as the tag lets bindView reach the child views without looking them
        // up again.
        view.setTag(vh);
        return view;
    }

    /**
     * Only sets the field, so rows already on screen keep their label visibility until they are
     * bound again.
     */
    public void setMemberRoleVisible(boolean visible) {
        memberRoleVisible = visible;
    }
}
