/*
 * List adapter for the binders of one shelf. The type given to setType picks both the row layout
 * in newView and the drawing in bind: type 5 shows a conversation avatar with no name, while any
 * other type shows a binder cover with its title. newView stores a ViewHolder as the row's tag for
 * bindView to fill, and sort orders items newest first.
 */
package com.belrazo.binder.ui.shelf;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.RoundedImageView;

import java.util.Comparator;
import java.util.List;

public class ShelfUserBinderAdapter extends EnhancedArrayAdapter<UserBinder> {

    /**
     * Defaults to 5, the conversation layout; set it before rows are created, since newView picks
     * the layout from it and a row keeps the layout it was made with.
     */
    private int viewType = 5;

    /**
     * Orders newest first by a per-binder time: a meet uses its start time once started, else its
     * creation time; other binders use the last feed time, or the inner binder's update time when
     * that is zero or less. Example: times 50 and 80 give 1, so the 80 binder comes first.
     */
    private Comparator<UserBinder> timestampComparator = new Comparator<UserBinder>() {
        @Override
        public int compare(UserBinder arg1, UserBinder arg2) {
            long time1 = 0;
            long time2 = 0;

            if (arg1.isMeet()) {
                if (arg1.isMeetStarted()) {
                    time1 = arg1.getMeetStartTime();
                } else {
                    time1 = arg1.getCreatedTime();
                }
            } else {
                time1 = arg1.getLastFeedTimestamp();  // Last feeds post time
                if (time1 <= 0) {
                    // if no last feeds, use the binder updated time instead.
                    time1 = arg1.getInnerBinder().getUpdatedTime();
                }
            }

            if (arg2.isMeet()) {
                if (arg2.isMeetStarted()) {
                    time2 = arg2.getMeetStartTime();
                } else {
                    time2 = arg2.getCreatedTime();
                }
            } else {
                time2 = arg2.getLastFeedTimestamp();  // Last feeds post time
                if (time2 <= 0) {
                    time2 = arg2.getInnerBinder().getUpdatedTime();
                }
            }

            if (time1 < time2) {
                return 1;
            } else if (time1 > time2) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    public ShelfUserBinderAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        UserBinder userBinder = getItem(position);

        ViewHolder holder = (ViewHolder) view.getTag();

        holder.bind(context, userBinder, position);
    }

    /**
     * Inflates without a parent, so root layout params from the XML are not applied. Only one
     * thumbnail field is set per holder, matching viewType, and bind null-checks that field.
     */
    @Override
    protected View newView(Context context, int position, ViewGroup root, int ltid) {
        ViewHolder holder = new ViewHolder();
        View view = null;
        if (viewType != 5) {
            view = LayoutInflater.from(context).inflate(R.layout.row_binder_cover, null);
            holder.mIvBinderThumbnail = (RoundedImageView) view.findViewById(R.id.iv_binder_thumbnail);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.row_conversation_cover, null);
            holder.mIvConversationThumbnail = (MXAvatarImageView) view.findViewById(R.id.iv_binder_thumbnail);
        }

        holder.mTvBinderName = (TextView) view.findViewById(R.id.tv_binder_name);

        holder.mTvBadge = (TextView) view.findViewById(R.id.tv_badge);

        ImageRecycler.addAdapterView(this, view);

        if (view != null) {
            view.setTag(holder);
        }

        return view;
    }

    public class ViewHolder {
        public RoundedImageView mIvBinderThumbnail;
        public MXAvatarImageView mIvConversationThumbnail;
        public TextView mTvBadge;
        public TextView mTvBinderName;

        public void bind(final Context context, final UserBinder userBinder, int position) {

            if (userBinder == null)
                return;

            mTvBinderName.setTag(userBinder);
            mTvBinderName.setText(BinderUtil.getDisplayTitle(userBinder));

            // The badge is hidden at zero, and counts above 100 show an ellipsis, so 100 still
            // shows as 100 while 101 shows dots.
            int cnt = userBinder.getUnreadFeedCount();
            mTvBadge.setVisibility(cnt > 0 ? View.VISIBLE : View.INVISIBLE);

            if (cnt > 100) {
                mTvBadge.setText("...");
            } else {
                mTvBadge.setText(String.valueOf(cnt));
            }

            if (viewType != 5) {
                if (mIvBinderThumbnail != null) {
                    String coverPath = userBinder.getThumbnailPath();
                    // Falls back to the branding default cover when the binder has no thumbnail
                    // path.
                    if (TextUtils.isEmpty(coverPath)) {
                        coverPath = Branding.getInstance().getDefaultBrandingCoverPath();
                    }

                    MXImageLoader.loadBigBinderCover(mIvBinderThumbnail, coverPath, false);
                }
                mTvBinderName.setVisibility(View.VISIBLE);
            } else {
                if (mIvConversationThumbnail != null) {
                    // Uses the first member that is a team, shown with the team icon and no
                    // presence, or else the first member other than the current user, shown with
                    // their avatar or initials and presence when the feature allows it; if neither
                    // exists, the avatar is left untouched.
                    List<BinderMember> members = userBinder.getInnerBinder().getMembers();
                    for (BinderMember m : members) {
                        if (m.isTeam()) {
                            mIvConversationThumbnail.setAvatarPictureResource(R.drawable.contacts_cell_team);
                            mIvConversationThumbnail.showPresence(false);
                            break;
                        } else if (!m.isMyself()) {
                            mIvConversationThumbnail.setShapeType(0);
                            String picture2X = m.getPicture2x();
                            mIvConversationThumbnail.setAvatarPicture2x(picture2X, UserNameUtil.getInitials(m));
                            mIvConversationThumbnail.showPresence(m.isOnline() && MXUIFeatureConfig.hasOnLineIndicator());
                            break;
                        }
                    }
                }
                // GONE rather than INVISIBLE, so the hidden name takes no space in conversation
                // cells.
                mTvBinderName.setVisibility(View.GONE);
            }
        }
    }

    public int getType() {
        return viewType;
    }

    public void setType(int mType) {
        this.viewType = mType;
    }

    /**
     * Sorts the current items with timestampComparator, so call it after adding them.
     */
    public void sort() {
        super.sort(timestampComparator);
    }
}
