/*
 * Renders meeting participants as fixed-height grid cells, with an optional trailing cell for
 * inviting people. The constructor may add the shared INVITE_BUTTON sentinel, and sort() keeps
 * that sentinel after every real roster. getItemViewType returns 0 for the sentinel and 1 for a
 * roster. newView uses that type to inflate the matching layout and stores a GridViewHolder as the
 * view's tag. bindView reads the holder back and, for roster cells, fills in the name, role
 * subtitle, avatar, audio state, presenter indicator and a bad-network warning. Each cell's height
 * is set from the screen density and whether the device is a tablet.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.meetsdk.VoipProvider;

import java.util.Comparator;

/******************************************************
 * A Meet-specific participant grid list implementation.<br>
 *
 ******************************************************/
public class ParticipantsGridAdapter extends AbsParticipantAdapter {

    // Grid view cell view holder
    private static class GridViewHolder {
        /**
         * Invite cells set only avatar and subtitle, so the other fields stay null for them and
         * only roster cells may touch those fields.
         */
        public ImageView avatar;
        public ImageView audioState;
        public TextView username;
        public TextView subtitle;
        public ImageView indicator;
        public View networkIndicator;
        public View bottomBar;
        public TextView responseState;
    }

    /**
     * Ranks the invite sentinel above every real roster, so it always sorts to the end. For
     * example, comparing (INVITE_BUTTON, A) returns 1, which places A first. Two real rosters, or
     * the sentinel against itself, fall through to compareRosters.
     */
    private static Comparator<SessionRoster> sortOrder = new Comparator<SessionRoster>() {

        @Override
        public int compare(SessionRoster lhs, SessionRoster rhs) {
            if (lhs == INVITE_BUTTON && rhs != INVITE_BUTTON) {
                return 1;
            } else if (lhs != INVITE_BUTTON && rhs == INVITE_BUTTON) {
                return -1;
            }
            return compareRosters(lhs, rhs);
        }
    };

    /**
     * A sentinel roster built from null arguments. It is recognised only by reference (==) in the
     * comparator and in getItemViewType, and its getSsrc is overridden to return -1.
     */
    public static final SessionRoster INVITE_BUTTON = new SessionRoster(null, null, null) {

        @Override
        public long getSsrc() {
            return -1;
        }
    };

    /**
     * Host status is read once here, so the invite cell's presence is fixed when the adapter is
     * built. It is added for hosts when host invites are enabled, and for non-hosts when attendee
     * invites are enabled.
     */
    public ParticipantsGridAdapter(Context context) {
        super(context);
        boolean isHost = LiveMeetManager.getInst().isHost();
        if ((MXUIFeatureConfig.hasInviteParticipant() && isHost)
                || (MXUIFeatureConfig.hasInviteForAttendee() && !isHost)) {
            super.add(INVITE_BUTTON);
        }
    }

    @Override
    public void sort() {
        sort(sortOrder);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        // The holder type matches the layout because newView and this method both branch on the
        // same getItemViewType value.
        SessionRoster roster = super.getItem(position);
        GridViewHolder viewHolder = (GridViewHolder)view.getTag();
        int itemType = getItemViewType(position);
        if (itemType == 0) {
            // The invite cell's icon is tinted with the organisation's foreground colour filter;
            // roster cells clear this filter below.
            viewHolder.avatar.setColorFilter(OrgBranding.getInstance().getBrandingForegroundColorFilter());
            MXImageLoader.loadResource(viewHolder.avatar, R.drawable.liveshare_invite_attendee);
            viewHolder.subtitle.setText(R.string.Invite_Attendees);
            // background
            view.setBackgroundResource(R.drawable.bg_invite_panel);
        } else {
            view.setBackgroundResource(R.drawable.bg_attendee_panel);
            viewHolder.avatar.setColorFilter(null);
            viewHolder.bottomBar.setBackgroundColor(ApplicationDelegate.getColor(R.color.translucent_black));
            viewHolder.username.setTextColor(ApplicationDelegate.getColor(R.color.mxCommon8));
            // Team rosters take their name from the attached team and stay empty if no team is
            // attached; other rosters use their own name. An empty name shows "Unknown".
            String strRosterName = "";
            if (roster.isTeamRoster()) {
                UserTeam userTeam = roster.getTeam();
                if (userTeam != null) {
                    strRosterName = userTeam.getName();
                }
            } else {
                strRosterName = roster.getName();
            }
            if (TextUtils.isEmpty(strRosterName)) {
                viewHolder.username.setText(R.string.Unknown);
            } else if ((roster.isPresenter() || roster.isHost()) && roster.isMyself()) {
                viewHolder.username.setText(strRosterName);
                viewHolder.subtitle.setText(String.format("(%s, %s)", ApplicationDelegate
                        .getString(roster.isHost() ? R.string.Host : R.string.Presenter),
                        ApplicationDelegate.getString(R.string.Me)));
                viewHolder.subtitle.setVisibility(View.VISIBLE);
            } else if (roster.isHost()) {
                viewHolder.username.setText(strRosterName);
                if(!roster.isPresenter()){
                    viewHolder.subtitle.setText(String.format("(%s)", ApplicationDelegate.getString(R.string.Host)));
                } else {
                    viewHolder.subtitle.setText(String.format("(%s, %s)", ApplicationDelegate.getString(R.string.Host),
                            ApplicationDelegate.getString(R.string.Presenter)));
                }
                viewHolder.subtitle.setVisibility(View.VISIBLE);
            } else if (roster.isPresenter()) {
                viewHolder.username.setText(strRosterName);
                viewHolder.subtitle.setText(String.format("(%s)", ApplicationDelegate.getString(R.string.Presenter)));
                viewHolder.subtitle.setVisibility(View.VISIBLE);
            } else if (roster.isMyself()) {
                viewHolder.username.setText(strRosterName);
                viewHolder.subtitle.setText(String.format("(%s)", ApplicationDelegate.getString(R.string.Me)));
                viewHolder.subtitle.setVisibility(View.VISIBLE);
            } else {
                viewHolder.username.setText(strRosterName);
                viewHolder.subtitle.setVisibility(View.GONE);
            }

            // Team cells get a fixed team picture and hide every status view, which also overrides
            // any subtitle set by the role chain above.
            if (roster.isTeamRoster()) {
                MXImageLoader.loadResource(viewHolder.avatar, R.drawable.meet_team_avatar);
                viewHolder.subtitle.setVisibility(View.GONE);
                viewHolder.audioState.setVisibility(View.GONE);
                viewHolder.indicator.setVisibility(View.GONE);
                viewHolder.responseState.setVisibility(View.GONE);
                viewHolder.networkIndicator.setVisibility(View.GONE);
            } else {
                // Stays false unless the roster is in a telephony or VoIP channel, so pending
                // invitees never count as joined.
                boolean bAudioJoined = false;
                SessionRoster.InviteState inviteState = roster.getInvitedState();
                // Pending invitations show the absent avatar and a response text. The audio icon
                // is INVISIBLE rather than GONE, so it keeps its space in the cell.
                if (inviteState == SessionRoster.InviteState.WAIT_FOR_RESPONSE) {
                    MXImageLoader.loadResource(viewHolder.avatar,
                            R.drawable.liveshare_participant_absented);
                    viewHolder.audioState.setVisibility(View.INVISIBLE);
                    viewHolder.responseState.setVisibility(View.VISIBLE);
                    viewHolder.responseState.setText(R.string.Waiting_to_join);
                } else if (inviteState == SessionRoster.InviteState.NO_RESPONSE) {
                    MXImageLoader.loadResource(viewHolder.avatar,
                            R.drawable.liveshare_participant_absented);
                    viewHolder.audioState.setVisibility(View.INVISIBLE);
                    viewHolder.responseState.setVisibility(View.VISIBLE);
                    viewHolder.responseState.setText(R.string.No_Response);
                } else {
                    String avatarPath = null;
                    if (roster != null) {
                        avatarPath = roster.getAvatar4x();
                    }
                    MXImageLoader.loadRosterAvatar(viewHolder.avatar, avatarPath);
                    viewHolder.audioState.setVisibility(View.VISIBLE);
                    // Telephony is checked before VoIP, so a roster in both channels shows the
                    // phone icon.
                    if (roster.isInTelephonyChannel()) {
                        bAudioJoined = true;
                        viewHolder.audioState.setImageResource(R.drawable.phone_state_on);
                    } else if (roster.isInVoipChannel()) {
                        bAudioJoined = true;
                        if (roster.isVoipMuted()) {
                            viewHolder.audioState.setImageResource(R.drawable.audio_state_muted);
                        } else {
                            viewHolder.audioState.setImageResource(R.drawable.audio_state_unmuted);
                        }
                    } else {
                        bAudioJoined = false;
                        // A roster with no audio connection shows no icon when VoIP is disabled,
                        // and the "none" icon otherwise.
                        if (!MXUIFeatureConfig.hasVOIP()) {
                            viewHolder.audioState.setVisibility(View.INVISIBLE);
                        } else {
                            viewHolder.audioState.setImageResource(R.drawable.audio_state_none);
                        }
                    }
                    viewHolder.responseState.setVisibility(View.GONE);
                }

                // indicator
                boolean bShowIndicator = roster.isPresenter();
                // Resource 0 clears the drawable for non-presenters, as well as hiding the view.
                viewHolder.indicator.setVisibility(bShowIndicator ? View.VISIBLE : View.INVISIBLE);
                viewHolder.indicator
                        .setImageResource(bShowIndicator ? R.drawable.meet_presenter_indicator : 0);

                // Only show the network indicator when audio is joined and the quality is bad.
                boolean hideNetworkIndicator = true;
                // Quality is counted only when bAudioJoined is true, so pending invitees and
                // rosters without audio never show the warning, whatever quality is reported.
                VoipProvider.VoipQuality quality = LiveMeetManager.getInst().getQualityByParticipantId(
                        roster.getParticipantId());
                if (bAudioJoined && quality == VoipProvider.VoipQuality.Bad) {
                    hideNetworkIndicator = false;
                }
                viewHolder.networkIndicator
                        .setVisibility(hideNetworkIndicator ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int itemType) {
        GridViewHolder viewHolder = new GridViewHolder();
        int type = getItemViewType(position);
        View view;
        if (type == 0) {
            // Inflated without a parent, so the layout params set by applyCellSize are the only
            // ones the cell carries.
            view = LayoutInflater.from(context)
                    .inflate(R.layout.row_participant_invite, null);
            viewHolder.avatar = (ImageView)view.findViewById(R.id.iv_avatar);
            viewHolder.subtitle = (TextView)view.findViewById(R.id.tv_subtitle);
        } else {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.row_participant_grid, null);
            viewHolder.bottomBar = view.findViewById(R.id.bottom_bar);
            viewHolder.avatar = (ImageView)view.findViewById(R.id.iv_avatar);
            viewHolder.audioState = (ImageView)view.findViewById(R.id.iv_audio_state);
            viewHolder.username = (TextView)view.findViewById(R.id.tv_username);
            viewHolder.subtitle = (TextView)view.findViewById(R.id.tv_subtitle);
            viewHolder.indicator = (ImageView)view.findViewById(R.id.iv_indicator);
            viewHolder.networkIndicator = view.findViewById(R.id.iv_network_indicator);
            viewHolder.responseState = (TextView)view.findViewById(R.id.tv_response_state);
        }
        view.setTag(viewHolder);
        ImageRecycler.addAdapterView(this, view);
        applyCellSize(context, view);
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Must agree with getItemViewType, which returns only 0 (invite) or 1 (roster).
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        SessionRoster roster = super.getItem(position);
        if (roster == INVITE_BUTTON) {
            return 0;
        }
        return 1;
    }

    /**
     * Height is the second entry of the phone or tablet cell-size array multiplied by the density,
     * truncated to int; width matches the parent. For example, an entry of 95 at density 1.5 gives
     * 142.5, which becomes 142 px.
     */
    private void applyCellSize(Context context, View view) {
        float scale = UIDevice.getDensity(context);
        final int height;
        if (AndroidUtils.isTablet(context)) {
            height = (int)(AppDefs.MEET_GRID_VIEW_CELL_SIZE_TABLET[1] * scale);
        } else {
            height = (int)(AppDefs.MEET_GRID_VIEW_CELL_SIZE_PHONE[1] * scale);
        }

        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
    }
}
