/*
 * List adapter that shows invitees, each row with an avatar, a display name and a warning icon
 * driven by the invitee's error indication. The constructor clears the error flag on every invitee
 * passed in, changing the caller's own objects, so every warning starts hidden. Rows are inflated
 * once in newView with a ViewHolder stored as the view's tag, and bindView reuses that holder to
 * fill the row for a position.
 */
package com.belrazo.binder.ui.timeline.create;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.vo.Invitee;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.List;

public class MembersOfReviewAdapter extends EnhancedArrayAdapter<Invitee> {

    /**
     * Caches the three child views of a row so bindView does no lookups; the presence indicator is
     * switched off once, at creation.
     */
    public static class ViewHolder {

        private final MXAvatarImageView avatarView;
        private final TextView nameView;
        private final ImageView warningIcon;


        public ViewHolder(View itemView) {
            avatarView = (MXAvatarImageView) itemView.findViewById(R.id.iv_member_avatar);
            avatarView.showPresence(false);
            nameView = (TextView) itemView.findViewById(R.id.tv_member_name);
            warningIcon = (ImageView) itemView.findViewById(R.id.iv_warning);
        }


        public void bind(final Invitee user) {
            String avatar_path = user.getAvatarPath();
            // The avatar depends on contact type. Types 1 and 3 use the avatar path with initials
            // as a fallback, and type 3 also adds a border of width 1. Type 7 shows the fixed team
            // drawable with the same border. Any other type clears the picture by passing nulls.
            if (user.getContactType() == 1) {
                avatarView.setAvatarPicture(avatar_path, user.getInitials());
            } else if (user.getContactType() == 3) {
                avatarView.setAvatarPicture(avatar_path, user.getInitials());
                avatarView.setBorder(1, 0xFFDDDDDD);
            } else if (user.getContactType() == 7) {
                avatarView.setAvatarPictureResource(R.drawable.contacts_cell_team);
                avatarView.setBorder(1, 0xFFDDDDDD);
            } else {
                avatarView.setAvatarPicture(null, null);
            }
            nameView.setText(user.getDisplayName());
            // A set error indication shows the warning icon; otherwise the icon is GONE and takes
            // no space.
            warningIcon.setVisibility(user.hasErrorIndication() ? View.VISIBLE : View.GONE);
        }
    }


    public MembersOfReviewAdapter(Context context, List<Invitee> members) {
        super(context);
        // A null list leaves the adapter empty.
        if (members != null) {
            super.addAll(members);
            for (Invitee invitee : members) {
                // Runs after the items are added; the adapter holds these same objects, so the
                // cleared flags are what bind() later reads.
                invitee.setErrorIndication(false);
            }
        }
    }

    @Override
    protected void bindView(View convertView, Context context, int position) {
        Invitee member = super.getItem(position);
        // Relies on newView having stored a ViewHolder as the tag of every row view.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.bind(member);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_invited_member_v2, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        itemView.setTag(holder);
        return itemView;
    }
}
