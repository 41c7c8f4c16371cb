/*
 * Supplies mention suggestions: a filterable list of users where each row shows an avatar, a
 * display name and a subtitle. newView inflates the row and attaches a MentionedViewHolder as its
 * tag, and bindView hands the item at a position to that holder's bind. Filtering goes through
 * isMatched, which tests the filter string against "@" plus a lowercased display name, and a
 * chosen result is turned back into text as the user's display name.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.List;

public class MentionedPeopleAdapter extends FilterableArrayAdapter<UserObject> {
    public MentionedPeopleAdapter(Context context, List<UserObject> objects) {
        super(context, objects);
    }

    @Override
    protected void bindView(final View convertView, final Context context, final int position) {
        final UserObject user = super.getItem(position);
        MentionedViewHolder holder = (MentionedViewHolder) convertView.getTag();
        holder.bind(user);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View convertView = inflater.inflate(R.layout.row_participant_list, null);
        MentionedViewHolder holder = new MentionedViewHolder(convertView);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Holds one row's views; the indicator view is hidden once at creation because bind never
     * shows it.
     */
    public class MentionedViewHolder {
        private MXAvatarImageView avatar;
        private TextView title;
        private TextView subtitle;
        private Space spacer;

        public MentionedViewHolder(View convertView) {
            avatar = (MXAvatarImageView) convertView.findViewById(R.id.iv_avatar);
            avatar.setBorder(1, 0xFFDDDDDD);
            title = (TextView) convertView.findViewById(R.id.tv_title);
            subtitle = (TextView) convertView.findViewById(R.id.tv_subtitle);
            convertView.findViewById(R.id.iv_indicator).setVisibility(View.GONE);

            spacer = (Space) convertView.findViewById(R.id.spacer);
        }

        /**
         * Team binder members get the team icon, a Team subtitle and no spacer; every other user
         * gets their picture path and initials, the email as subtitle, and the spacer only when
         * the user is a TeamMember.
         */
        public void bind(final UserObject user) {
            final String displayName = UserNameUtil.getDisplayName(user);
            title.setText(displayName);

            if (user instanceof BinderMember) {
                BinderMember binderMember = (BinderMember) user;
                if (binderMember != null && binderMember.isTeam()) {
                    avatar.setAvatarPictureResource(R.drawable.contacts_cell_team);
                    subtitle.setText(R.string.Team);
                    spacer.setVisibility(View.GONE);
                } else {
                    final String path = user.getPicture2x();
                    avatar.setAvatarPicture(path, UserNameUtil.getInitials(user));
                    subtitle.setText(user.getEmail());
                    spacer.setVisibility(user instanceof TeamMember ? View.VISIBLE : View.GONE);
                }
            } else {
                final String path = user.getPicture2x();
                avatar.setAvatarPicture(path, UserNameUtil.getInitials(user));
                subtitle.setText(user.getEmail());
                spacer.setVisibility(user instanceof TeamMember ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    protected boolean isMatched(final UserObject object) {
        // An empty filter matches everyone. A team binder member matches on its own name or on the
        // name of any member of its team, and otherwise fails; every other user matches on display
        // name only.
        if (TextUtils.isEmpty(mFilterString)) {
            return true;
        } else if (object instanceof BinderMember) {
            final boolean isTeam = ((BinderMember) object).isTeam();
            if (isTeam) {
                if (matchesPrefix(object)) {
                    return true;
                }
                final UserTeam team = ((BinderMember) object).getTeam();
                if (team != null) {
                    final List<TeamMember> members = team.getMembers();
                    if (members != null) {
                        for (TeamMember m : members) {
                            if (matchesPrefix(m)) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        }
        return matchesPrefix(object);
    }

    @Override
    protected CharSequence convertResultToString(Object resultValue) {
        // A suggestion chosen from the list is written back as the user's display name; other
        // values take the superclass's conversion.
        if (resultValue instanceof UserObject) {
            return UserNameUtil.getDisplayName((UserObject) resultValue);
        }

        // Honor the default behavior for other types
        return super.convertResultToString(resultValue);
    }

    private boolean matchesPrefix(final UserObject user) {
        final String displayName = UserNameUtil.getDisplayName(user);
        if (!TextUtils.isEmpty(displayName)) {
            final String target = String.format("@%s", displayName.toLowerCase());
            final String prefix = mFilterString.toString().toLowerCase();
            return target.startsWith(prefix);
        }
        return false;
    }
}
