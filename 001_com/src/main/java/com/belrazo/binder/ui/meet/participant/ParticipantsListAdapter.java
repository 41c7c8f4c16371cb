/*
 * Renders meeting participants as rows of a plain list, using one layout for every row and no
 * invite entry. newView inflates the row, sets up the avatar's presenter badge with the meet brand
 * tint once, and stores a ListViewHolder as the view's tag. bindView reads that holder and fills
 * it from the roster at the position. Team rows get a fixed team picture and hide every status
 * view. Other rows get an avatar with initials, their name, a brand colour for presenters, a
 * subtitle showing invitation state or role, an audio icon and a bad-network warning.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.meetsdk.VoipProvider;

/******************************************************
 * A Meet-specific participant list implementation.<br>
 *
 ******************************************************/
public class ParticipantsListAdapter extends AbsParticipantAdapter {

    // List view cell view holder
    private static class ListViewHolder {
        /**
         * Unlike the grid holder, every field is set for every row, because only one layout is
         * used.
         */
        public MXAvatarImageView avatar;
        public ImageView indicator;
        public TextView title;
        public TextView subtitle;
        public ImageView networkIndicator;
    }

    public ParticipantsListAdapter(Context context) {
        // Unlike the grid adapter, this adds no invite entry and keeps the inherited sort.
        super(context);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int itemType) {
        // Position and itemType are ignored because all rows share one layout.
        ListViewHolder viewHolder = new ListViewHolder();
        View view;
        view = LayoutInflater.from(context).inflate(R.layout.item_meet_participant_list, null);
        viewHolder.avatar = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
        // The badge image and tint do not depend on the roster, so they are set once per inflated
        // view; bindView only toggles them with showPresence.
        viewHolder.avatar.setIndicatorImageResource(R.drawable.liveshare_presenter_indicator);
        viewHolder.avatar.setIndicatorColorFilter(
                OrgBranding.getInstance().getMeetColorFilter());
        viewHolder.indicator = (ImageView) view.findViewById(R.id.iv_indicator);
        viewHolder.title = (TextView) view.findViewById(R.id.tv_title);
        viewHolder.subtitle = (TextView) view.findViewById(R.id.tv_subtitle);
        viewHolder.networkIndicator = (ImageView) view.findViewById(R.id.iv_network_indicator);

        view.setTag(viewHolder);
        ImageRecycler.addAdapterView(this, view);
        return view;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        SessionRoster roster = super.getItem(position);
        ListViewHolder viewHolder = (ListViewHolder)view.getTag();

        // Team rows reset the title colour and presence state so nothing carries over from
        // whatever row was bound there before.
        if (roster.isTeamRoster()) {
            // Both a missing team and an empty team name fall back to "Unknown".
            UserTeam userTeam = roster.getTeam();
            if (userTeam != null) {
                String strRosterName = userTeam.getName();
                if (TextUtils.isEmpty(strRosterName)) {
                    viewHolder.title.setText(R.string.Unknown);
                } else {
                    viewHolder.title.setText(strRosterName);
                }
            } else {
                viewHolder.title.setText(R.string.Unknown);
            }

            viewHolder.avatar.setAvatarPictureResource(R.drawable.contacts_cell_team);
            viewHolder.title.setTextColor(Color.BLACK);
            viewHolder.avatar.showPresence(false);
            viewHolder.subtitle.setVisibility(View.GONE);
            viewHolder.indicator.setVisibility(View.GONE);
            viewHolder.networkIndicator.setVisibility(View.GONE);
        } else {
            // Uses the 2x avatar path, and passes the roster's initials so the avatar view has
            // something to show without a picture.
            String avatarPath = null;
            if (roster != null) {
                avatarPath = roster.getAvatar2x();
            }
            viewHolder.avatar.setAvatarPicture(avatarPath, ContactInfo.getInitials(roster));
            String rosterName = roster.getName();
            if (TextUtils.isEmpty(rosterName)) {
                viewHolder.title.setText(R.string.Unknown);
            } else {
                viewHolder.title.setText(rosterName);
            }
            // Both colours and the presence badge are set in each branch, so a reused row never
            // keeps the previous roster's highlight.
            if (roster.isPresenter()) {
                viewHolder.title.setTextColor(OrgBranding.getInstance().getMeetColor());
                viewHolder.subtitle.setTextColor(OrgBranding.getInstance().getMeetColor());
                viewHolder.avatar.showPresence(true);
            } else {
                viewHolder.title.setTextColor(Color.BLACK);
                viewHolder.subtitle.setTextColor(Color.BLACK);
                viewHolder.avatar.showPresence(false);
            }

            SessionRoster.InviteState responseState = roster.getInvitedState();
            // The network indicator is hidden first; only joined participants may show it below.
            viewHolder.networkIndicator.setVisibility(View.GONE);
            // A pending invitation replaces the role subtitle with its response text and hides the
            // audio icon entirely.
            if (responseState == SessionRoster.InviteState.WAIT_FOR_RESPONSE) {
                viewHolder.subtitle.setVisibility(View.VISIBLE);
                viewHolder.subtitle.setText(R.string.Waiting_to_join);
                viewHolder.indicator.setVisibility(View.GONE);
            } else if (responseState == SessionRoster.InviteState.NO_RESPONSE) {
                viewHolder.subtitle.setVisibility(View.VISIBLE);
                viewHolder.subtitle.setText(R.string.No_Response);
                viewHolder.indicator.setVisibility(View.GONE);
            } else {
                // Same precedence as the grid cells: a host who presents and is someone else shows
                // "(Host, Presenter)", while the same roster as the local user shows "(Host, Me)".
                if ((roster.isHost() || roster.isPresenter()) && roster.isMyself()) {
                    viewHolder.subtitle.setVisibility(View.VISIBLE);
                    viewHolder.subtitle.setText(String.format("(%s, %s)", ApplicationDelegate
                            .getString(roster.isHost() ? R.string.Host : R.string.Presenter),
                            ApplicationDelegate.getString(R.string.Me)));
                } else if (roster.isHost()) {
                    viewHolder.subtitle.setVisibility(View.VISIBLE);
                    if(!roster.isPresenter()){
                        viewHolder.subtitle.setText(String.format("(%s)", ApplicationDelegate.getString(R.string.Host)));
                    } else {
                        viewHolder.subtitle.setText(String.format("(%s, %s)", ApplicationDelegate.getString(R.string.Host),
                                ApplicationDelegate.getString(R.string.Presenter)));
                    }
                } else if (roster.isPresenter()) {
                    viewHolder.subtitle.setVisibility(View.VISIBLE);
                    viewHolder.subtitle.setText(String.format("(%s)", ApplicationDelegate.getString(R.string.Presenter)));
                } else if (roster.isMyself()) {
                    viewHolder.subtitle.setVisibility(View.VISIBLE);
                    viewHolder.subtitle.setText(String.format("(%s)", ApplicationDelegate.getString(R.string.Me)));
                } else {
                    viewHolder.subtitle.setVisibility(View.GONE);
                }

                // The indicator is made visible first, since a previous bind may have hidden it.
                // Here VoIP is tested before telephony, so a roster in both channels shows the
                // VoIP icon.
                viewHolder.indicator.setVisibility(View.VISIBLE);
                boolean bAudioJoined;
                if (roster.isInVoipChannel()) {
                    bAudioJoined = true;
                    if (roster.isVoipMuted()) {
                        viewHolder.indicator.setImageResource(R.drawable.participant_audio_muted);
                    } else {
                        viewHolder.indicator.setImageResource(R.drawable.participant_audio_on);
                    }
                } else if (roster.isInTelephonyChannel()) {
                    bAudioJoined = true;
                    viewHolder.indicator.setImageResource(R.drawable.participant_phone_on);
                } else {
                    bAudioJoined = false;
                    // Without VoIP the icon is removed with GONE, whereas the grid cell uses
                    // INVISIBLE.
                    if (!MXUIFeatureConfig.hasVOIP()) {
                        viewHolder.indicator.setVisibility(View.GONE);
                    } else {
                        viewHolder.indicator.setImageResource(R.drawable.participant_audio_off);
                    }
                }

                // Only show the network indicator when audio is joined and the quality is bad.
                boolean hideNetworkIndicator = true;
                // The quality is looked up through the LiveMeetManager singleton on each bind, so
                // the warning changes only when the row is bound again.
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
}
