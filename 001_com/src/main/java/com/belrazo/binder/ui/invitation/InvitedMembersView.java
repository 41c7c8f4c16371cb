/*
 * Shows the chosen invitees as a strip of tappable avatar chips. init inflates the invited_members
 * layout into this LinearLayout and keeps its R.id.layout_avatar container. addMemberView chooses
 * a picture, a drawable or initials according to the type of the ContactInfo's inner object. Each
 * chip is tagged with its ContactInfo and inserted at index 0, so the newest chip comes first.
 * Tapping a chip removes it, hides the keyboard and notifies the listener, while removeMemberView
 * and updateViewAvatar find chips by tag identity.
 */
package com.belrazo.binder.ui.invitation;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.GoogleContact;
import com.belrazo.binder.ui.vo.LocalContact;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

public class InvitedMembersView extends LinearLayout {
    /**
     * Kept to inflate chip layouts after construction.
     */
    private Context context;

    private LinearLayout avatarContainer;
    private OnMemberViewListener memberViewListener;

    public interface OnMemberViewListener {

        /**
         * Called when one member is clicked
         */
        void onMemberViewClick(ContactInfo contactInfo);
    }

    public InvitedMembersView(Context context) {
        super(context);
        init(context);
    }

    public InvitedMembersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setOnMemberViewListener(OnMemberViewListener memberViewListener) {
        this.memberViewListener = memberViewListener;
    }

    public ViewGroup getAvatarContainer() {
        return avatarContainer;
    }

    /**
     * Returns null without adding anything when tag is null or its display name is empty.
     * Otherwise it adds a chip and returns the inner image view. tag must be a ContactInfo. When
     * withBorder is false, the border width and corner radius are set to zero.
     */
    private MXAvatarImageView createAvatarViewFromPicture(String pic_url, String initials, final Object tag, boolean withBorder) {
        if (tag == null) {
            return null;
        }

        final ContactInfo info = (ContactInfo) tag;
        String displayName = info.getDisplayName();
        if (TextUtils.isEmpty(displayName)) {
            return null;
        }

        // The chip is inflated without a parent, so its layout params come from addView and are
        // read only after the chip has been added.
        View vAvatarContainer = LayoutInflater.from(context).inflate(R.layout.invited_member_avatar, null);
        MXAvatarImageView v = (MXAvatarImageView) vAvatarContainer.findViewById(R.id.iv_avatar);
        if (!withBorder) {
            v.setBorderWidth(0);
            v.setCornerRadius(0);
        }
        // The container carries the tag as well, because findAvatarView inspects the direct
        // children of avatarContainer.
        v.setTag(tag);
        vAvatarContainer.setTag(tag);
        vAvatarContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the ContactInfo captured when the chip was built, so the
                // caller can update its selection to match the removal.
                removeAvatarView(v);
                AndroidUtils.hideSoftKeyboard(getContext(), v);
                if (memberViewListener != null) {
                    memberViewListener.onMemberViewClick(info);
                }
            }
        });

        v.setAvatarPicture(pic_url, initials);

        TextView tvName = (TextView) vAvatarContainer.findViewById(R.id.tv_name);
        tvName.setText(displayName);

        // Index 0 places the newest chip at the start of the strip.
        avatarContainer.addView(vAvatarContainer, 0);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vAvatarContainer.getLayoutParams();
        // Set on the params already attached by addView, so the 10-pixel gap takes effect at the
        // next layout pass.
        params.rightMargin = 10;
        return v;
    }

    /**
     * Unlike the picture variant, this does not check the display name. The label shows the
     * initials argument, which addMemberView fills with the team's display name.
     */
    private MXAvatarImageView createAvatarViewFromResource(int default_team_avatar, String initials, final Object tag, boolean withBorder) {
        if (tag == null) {
            return null;
        }

        final ContactInfo info = (ContactInfo) tag;

        View vAvatarContainer = LayoutInflater.from(context).inflate(R.layout.invited_member_avatar, null);
        MXAvatarImageView v = (MXAvatarImageView) vAvatarContainer.findViewById(R.id.iv_avatar);
        if (!withBorder) {
            v.setBorderWidth(0);
            v.setCornerRadius(0);
        }
        v.setTag(tag);
        vAvatarContainer.setTag(tag);
        vAvatarContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAvatarView(v);
                AndroidUtils.hideSoftKeyboard(getContext(), v);
                if (memberViewListener != null) {
                    memberViewListener.onMemberViewClick(info);
                }
            }
        });

        v.setAvatarPictureResource(default_team_avatar);

        TextView tvName = (TextView) vAvatarContainer.findViewById(R.id.tv_name);
        tvName.setText(initials);

        avatarContainer.addView(vAvatarContainer, 0);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vAvatarContainer.getLayoutParams();
        params.rightMargin = 10;
        return v;
    }

    /**
     * Does nothing if no chip holds this exact ContactInfo, and refreshes only chips whose inner
     * object is a UserObject.
     */
    public void updateViewAvatar(ContactInfo info) {
        View view = findAvatarView(info);
        // If found, update
        if (view != null) {
            MXAvatarImageView avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
            Object inner = info.getUserObject();
            if (inner instanceof UserObject) {
                avatarView.setAvatarPicture(((UserObject) inner).getPicture(), UserNameUtil.getInitials((UserObject) inner));
            }
        }
    }

    /**
     * An inner object of any other type adds nothing. Each call adds a new chip, even for a
     * ContactInfo that is already shown.
     */
    public void addMemberView(ContactInfo child) {
        Object inner = child.getUserObject();
        if (inner instanceof UserObject) {
            createAvatarViewFromPicture(((UserObject) inner).getPicture(), UserNameUtil.getInitials((UserObject) inner), child, true);
        } else if (inner instanceof UserTeam) {
            createAvatarViewFromResource(R.drawable.contacts_cell_team, child.getDisplayName(), child, true);
        } else if (inner instanceof LocalContact) {
            String displayName = ((LocalContact) inner).getName();
            createAvatarViewFromPicture(null, UserNameUtil.getInitials(displayName, null), child, false);
        } else if (inner instanceof GoogleContact) {
            String displayName = ((GoogleContact) inner).getName();
            createAvatarViewFromPicture(null, UserNameUtil.getInitials(displayName, null), child, false);
        }
    }

    public void removeMemberView(ContactInfo tag) {
        View view = findAvatarView(tag);
        if (view != null) {
            removeAvatarView(view);
        }
    }

    private void removeAvatarView(View v) {
        if (avatarContainer != null) {
            avatarContainer.removeView(v);
        }
    }

    /**
     * Tags are compared with ==, so only the same ContactInfo instance given to addMemberView
     * matches. The first match in child order is returned.
     */
    private View findAvatarView(ContactInfo tag) {
        if (tag == null) {
            return null;
        }

        int count = avatarContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = avatarContainer.getChildAt(i);
            if (v == null) {
                continue;
            }

            ContactInfo tag0 = (ContactInfo) v.getTag();
            if (tag0 == tag) {
                return v;
            }
        }

        return null;
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated children directly to this view.
        inflater.inflate(R.layout.invited_members, this);

        avatarContainer = (LinearLayout) super.findViewById(R.id.layout_avatar);
    }
}
