/*
 * Cover image for a binder or a conversation: a thumbnail, plus an overlay and an indicator for
 * the restricted state. showCover chooses a URI, either from the binder or from the member list.
 * showThumbnail then loads that URI through MXImageLoader into the thumbnail view, cropped to a
 * circle when asked. Local resources are addressed by URIs built from the package name captured at
 * construction.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.drawable.CircleTransform;
import com.belrazo.binder.ui.common.Scheme;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.vo.Invitee;

import java.util.ArrayList;
import java.util.List;

public class BinderCoverContainer extends FrameLayout {

    private ImageView thumbnailView;
    private ImageView orgForegroundView;
    private ImageView orgIndicatorView;

    /**
     * Prefix for the resource URIs built in showCover; set once in init.
     */
    private String packageName = null;

    /**
     * Shared by all instances, and passed to the loader only for circular thumbnails.
     */
    private static CircleTransform circleTransform = new CircleTransform();

    public BinderCoverContainer(Context context) {
        super(context);
        init(context);
    }

    public BinderCoverContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BinderCoverContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        packageName = context.getPackageName();
        // Inflated with this container as root, so the lookups below search its new children.
        LayoutInflater.from(context).inflate(R.layout.layout_binder_cover, this);
        thumbnailView = (ImageView) super.findViewById(R.id.iv_thumbnail);
        orgForegroundView = (ImageView) super.findViewById(R.id.iv_org_fg);
        orgIndicatorView = (ImageView) super.findViewById(R.id.iv_org_indicator);

    }

    /**
     * Child views are looked up here as well as in init, so they are set whether the container
     * is created in code or inflated from XML.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        thumbnailView = (ImageView) super.findViewById(R.id.iv_thumbnail);
        orgForegroundView = (ImageView) super.findViewById(R.id.iv_org_fg);
        orgIndicatorView = (ImageView) super.findViewById(R.id.iv_org_indicator);
    }

    public void showRestrictedIndicator(boolean show) {
        // The overlay and the indicator are always shown or hidden together, and GONE frees their
        // space.
        orgForegroundView.setVisibility(show? VISIBLE: GONE);
        orgIndicatorView.setVisibility(show? VISIBLE: GONE);
    }

    public void showThumbnail(Uri uri) {
        showThumbnail(uri, false);
    }

    public void showThumbnail(Uri uri, boolean circle) {
        // A null URI is ignored, so the previous image and background stay in place.
        if (uri != null) {
            // Circular images clear the square cover background (resource 0), and other images get
            // binder_cover_bg.
            super.setBackgroundResource(circle ? 0 : R.drawable.binder_cover_bg);
            // The default thumb is passed for both drawable arguments, the size is capped by
            // AppDefs.MAX_IMG_SIZE_BINDER_COVER, and CENTER_INSIDE fits the image without
            // cropping.
            MXImageLoader.load(uri,
                    R.drawable.home_default_thumb_image,
                    R.drawable.home_default_thumb_image,
                    AppDefs.MAX_IMG_SIZE_BINDER_COVER[0],
                    AppDefs.MAX_IMG_SIZE_BINDER_COVER[1],
                    thumbnailView,
                    false,
                    true,
                    circle ? circleTransform : null,
                    ImageView.ScaleType.CENTER_INSIDE);

        }
    }

    public void showCover(UserBinder binder) {
        if (binder == null) {
            return;
        }
        // BinderUtil decides both the URI and whether it is drawn as a circle.
        Pair<Uri, Boolean> data = BinderUtil.getCoverUri(packageName, binder);
        showThumbnail(data.first, (boolean) data.second);
    }

    public void showCover(List<Invitee> members, boolean isPrivateConversation) {
        // A null list leaves the current image unchanged.
        if (members != null) {
            // Works on a copy, so removing the current user leaves the caller's list intact.
            List<Invitee> copyOfMembers = new ArrayList<>(members);
            Invitee foundInvitee = null;
            for (Invitee invitee : copyOfMembers) {
                // Only the first entry for the current user is removed; null entries are skipped
                // here but still counted by size below.
                if (invitee != null && invitee.isMyself()) {
                    foundInvitee = invitee;
                    break;
                }
            }
            if (foundInvitee != null) {
                copyOfMembers.remove(foundInvitee);
            }

            // Case by case: [me, A, B] leaves two others and shows the group cover. [me, A] in a
            // private conversation shows A's team icon or avatar. [me, A] elsewhere, or an empty
            // list, shows the default thumb.
            if (copyOfMembers.size() > 1) {
                showThumbnail(Uri.parse(Scheme.ANDROID_RESOURCE.wrap(packageName + '/' + R.raw.binder_cover_group1)));
            } else if (copyOfMembers.size() == 1 && isPrivateConversation) {
                Invitee invitee = copyOfMembers.get(0);
                // A single null member shows nothing, so the previous image stays.
                if (null != invitee) {
                    String avatar_path = invitee.getAvatarPath();
                    if (invitee.isTeam()) {
                        showThumbnail(Uri.parse(Scheme.ANDROID_RESOURCE.wrap(packageName + '/' + R.drawable.contacts_cell_team)));
                    } else {
                        if (!TextUtils.isEmpty(avatar_path)) {
                            // Personal avatars are local files and are drawn as circles; the team
                            // icon and the default thumb are not.
                            showThumbnail(Uri.parse(Scheme.FILE.wrap(avatar_path)), true);
                        } else {
                            showThumbnail(Uri.parse(Scheme.ANDROID_RESOURCE.wrap(packageName + '/' + R.drawable.user_default_avatar)), true);
                        }
                    }
                }
            } else {
                showThumbnail(Uri.parse(Scheme.ANDROID_RESOURCE.wrap(packageName + '/' + R.drawable.home_default_thumb_image)));
            }
        }
    }
}
