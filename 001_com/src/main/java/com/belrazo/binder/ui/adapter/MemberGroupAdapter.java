/*
 * Shows binder or chat members as rows of avatar, display name and, in binder mode, a bracketed
 * role label. newView inflates and sizes each row once and stores a ViewHolder as its tag;
 * bindView reuses that holder to fill the row for a position. The backing list mObjects is changed
 * by addMember and removeMember, which compare with equals, and ordered by sort using the
 * comparator at the end. The shared mock_invite instance is matched by identity, drawn as an
 * Invite cell and sorted after every other member.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.Collections;
import java.util.Comparator;

public class MemberGroupAdapter extends EnhancedArrayAdapter<BinderMember> {
    /**
     * Values for memberType; only MEMBER_TYPE_BINDER shows the role label, and the field starts at
     * 0, which is chat mode.
     */
    public final static int MEMBER_TYPE_CHAT = 0;
    public final static int MEMBER_TYPE_BINDER = 1;

    private int memberType;

    public static class ViewHolder {
        public MXAvatarImageView icon;
        public TextView memberName;
        public TextView memberRole;
        public BinderMember userTag;
    }

    /**
     * Sentinel compared with ==, so only this exact instance becomes the Invite cell; an equal but
     * different member is drawn normally.
     */
    public final static BinderMember mock_invite = new BinderMember();

    public MemberGroupAdapter(Context context) {
        super(context);
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public void sort() {
        Collections.sort(mObjects, comparator);
    }

    /**
     * Returns -1 when no entry equals the member, as List.indexOf does.
     */
    public int getItemPosition(BinderMember user) {
        return mObjects.indexOf(user);
    }

    /**
     * Returns true only when the member was appended; null, or an entry already equal to it, gives
     * false. Null entries already in the list are skipped during the scan.
     */
    public boolean addMember(BinderMember user) {
        if (user == null)
            return false;

        boolean exist = false;
        for (BinderMember u : mObjects) {
            if (u != null && u.equals(user)) {
                exist = true;
                break;
            }
        }

        if (!exist)
            mObjects.add(user);

        return !exist;
    }

    /**
     * Removes only the first equal entry, then returns at once so the loop does not go on over the
     * changed list; null or no match gives false.
     */
    public boolean removeMember(BinderMember user) {
        if (user == null)
            return false;

        for (BinderMember u : mObjects) {
            if (u != null && u.equals(user)) {
                mObjects.remove(u);
                return true;
            }
        }

        return false;
    }

    @Override
    protected void bindView(View convertView, final Context context, int position) {
        ViewHolder holder = (ViewHolder) convertView.getTag();

        final BinderMember user = getItem(position);
        holder.userTag = user;
        // The invite cell hides the role line, drops the border and shows the add icon in place of
        // an avatar.
        if (user == mock_invite) {
            holder.memberName.setText(R.string.Invite);
            holder.memberName.setTextColor(ApplicationDelegate.getColor(R.color.invite_text_color));
            holder.memberRole.setVisibility(View.GONE);
            holder.icon.setAvatarPictureResource(R.drawable.common_cell_add);
            holder.icon.setBorderWidth(0);
            holder.memberRole.setText(R.string.Invite);

        } else {
            // Rows are recycled, so role visibility, border width and name colour that an invite
            // cell may have changed are reset here for a normal member.
            holder.memberRole.setVisibility(View.VISIBLE);

            String avatar_path = null;
            if (user != null)
                avatar_path = user.getPicture2x();
            holder.icon.setBorderWidth(2);
            if (user.isTeam() || user.isOrg()) {
                holder.icon.setAvatarPictureResource(R.drawable.contacts_cell_team);
            } else {
                holder.icon.setAvatarPicture(avatar_path, UserNameUtil.getInitials(user));
            }
            holder.icon.showPresence(user.isOnline() && MXUIFeatureConfig.hasOnLineIndicator());
            holder.memberName.setText(UserNameUtil.getDisplayName(user));
            holder.memberName.setTextColor(Color.BLACK);
            // The label starts from the access type, a non-zero status replaces it with Pending,
            // and an org replaces that with Team. For example, access type 200 with status 1 and
            // not an org gives (Pending).
            if (user != null && memberType == MEMBER_TYPE_BINDER) {
                String statusText = "";
                int accessType = user.getAccessType();
                switch (accessType) {
                case 200:
                    statusText = ApplicationDelegate.getString(R.string.Editor);
                    break;
                case 300:
                    statusText = ApplicationDelegate.getString(R.string.Binder_Owner);
                    break;
                default:
                    statusText = ApplicationDelegate.getString(R.string.Viewer);
                    break;
                }
                if (user.getStatus() != 0) {
                    statusText = ApplicationDelegate.getString(R.string.Pending);
                }
                if (user.isOrg()) {
                    statusText = ApplicationDelegate.getString(R.string.Team);
                }
                holder.memberRole.setText(String.format("(%s)", statusText));
            } else {
                holder.memberRole.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        ViewHolder holder = new ViewHolder();
        // Inflated with no parent, the row takes no layout params from its XML, so a fixed cell
        // size from dimension resources is set below.
        View convertView = View.inflate(context, R.layout.row_invited_member, null);
        holder.icon = (MXAvatarImageView) convertView.findViewById(R.id.iv_member_avatar);
        holder.memberName = (TextView) convertView.findViewById(R.id.tv_member_name);
        holder.memberName.setVisibility(View.VISIBLE);
        holder.memberRole = (TextView) convertView.findViewById(R.id.tv_member_role);
        int width = ApplicationDelegate.getDimen(R.dimen.member_avatar_cell_width);
        int height = ApplicationDelegate.getDimen(R.dimen.member_avatar_cell_height);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
        convertView.setLayoutParams(params);
        convertView.setTag(holder);

        return convertView;
    }

    /**
     * Puts mock_invite after everyone, then access type 300 before other types, then the current
     * user, then names compared ignoring case. For example, an owner, yourself with access 200,
     * Alice, bob and the invite sort in that order.
     */
    private Comparator<BinderMember> comparator = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareMembers((BinderMember) lhs, (BinderMember) rhs);
        }

        public int compareMembers(BinderMember u1, BinderMember u2) {

            if (u1 == MemberGroupAdapter.mock_invite && u2 != MemberGroupAdapter.mock_invite) {
                return 1;
            }
            if (u1 != MemberGroupAdapter.mock_invite && u2 == MemberGroupAdapter.mock_invite) {
                return -1;
            }

            int accessType1 = u1.getAccessType();
            int accessType2 = u2.getAccessType();

            if (accessType1 == 300 && accessType2 != 300) {
                return -1;
            }
            if (accessType1 != 300 && accessType2 == 300) {
                return 1;
            }
            if (u1.isMyself() && !u2.isMyself())
                return -1;
            if (!u1.isMyself() && u2.isMyself())
                return 1;
            return u1.getName().compareToIgnoreCase(u2.getName());

        }

    };

}
