/*
 * A row for one member showing the title, the summary and an avatar. The avatar's picture path and
 * initials are stored through setAvatarPath and pushed into the avatar view on each bind.
 */
package com.belrazo.binder.ui.billing;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

/**
 * the layout is at <code>layout_member_pref.xml</code>
 */

public class MemberPreference extends Preference {

    private MXAvatarImageView avatarView;
    private String avatarPath;
    private String avatarInitials;

    public MemberPreference(Context context, AttributeSet attrs,
                            int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupLayout(context);
    }

    public MemberPreference(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setupLayout(context);
    }

    public MemberPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setupLayout(context);
    }

    public MemberPreference(Context context)
    {
        super(context);
        setupLayout(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // Looked up again on every bind, because the holder may be recycled for another row. The
        // layout must contain user_avatar, since the view is used without a null check.
        avatarView = (MXAvatarImageView) holder.findViewById(R.id.user_avatar);
        // Before setAvatarPath is called, both values are null.
        avatarView.setAvatarPicture(avatarPath, avatarInitials);
    }

    /**
     * Rebinds only when the path or the initials differ. TextUtils.equals treats two nulls as
     * equal, so setting null over null triggers no refresh.
     */
    public void setAvatarPath(String path, String initials) {
        boolean bChanged = false;
        if(!TextUtils.equals(path, avatarPath)) {
            avatarPath = path;
            bChanged = true;
        }
        if(!TextUtils.equals(initials, avatarInitials)) {
            avatarInitials = initials;
            bChanged = true;
        }
        if(bChanged)
            notifyChanged();
    }

    private void setupLayout(Context context)
    {
        super.setLayoutResource(R.layout.layout_member_pref);
    }
}
