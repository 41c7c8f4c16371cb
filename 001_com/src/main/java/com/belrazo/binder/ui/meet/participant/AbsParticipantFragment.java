/*
 * An abstract participant list fragment; subclasses supply the adapter. It creates a
 * ParticipantPresenterImpl in onCreate, attaches itself as the presenter's view once the list is
 * wired, detaches in onDestroyView and cleans up in onDestroy. The presenter pushes roster changes
 * through the ParticipantView callbacks, which update the adapter, re-sort it and refresh the list
 * once per batch. A tap on any row opens a context menu that createContextMenu builds from the
 * local user's role and the chosen roster's state. onContextItemSelected then maps the item id to
 * a presenter call or a bus event. Action bar and footer buttons arrive through onClick.
 */
package com.belrazo.binder.ui.meet.participant;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.VoipProvider;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The fragment shows participant list of this meeting and those who are still being invited too
 */
public abstract class AbsParticipantFragment extends MXFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        SimpleBarConfigurationFactory, ParticipantView {
    private static final Logger logger = LoggerFactory.getLogger(AbsParticipantFragment.class);
    /**
     * Protected so subclasses can reach the list; it resolves rows for context menu actions.
     */
    protected AbsListView mListView;
    /**
     * Exists only between onViewCreated and onDestroy, so most callbacks check it for null before
     * use.
     */
    private AbsParticipantAdapter adapter;
    /**
     * Lives from onCreate to onDestroy, outliving the view; it is attached to the view only
     * between onViewCreated and onDestroyView.
     */
    private ParticipantPresenter presenter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ParticipantPresenterImpl();
        presenter.initialize(null);
    }

    @Override
    public void onDestroy() {
        // Image resources held by the adapter's views are recycled before the adapter reference is
        // dropped.
        ImageRecycler.recycleAdapterView(adapter);
        adapter = null;
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A plain tap opens the same context menu as a long press. This works because the list
        // registers this fragment as its context-menu creator.
        parent.showContextMenuForChild(view);
    }

    protected abstract AbsParticipantAdapter createListAdapter();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is created and set on the list before the presenter is attached, so the
        // first roster pushes have somewhere to land.
        adapter = createListAdapter();
        mListView = (AbsListView) view.findViewById(android.R.id.list);
        mListView.setAdapter(adapter);
        mListView.setOnCreateContextMenuListener(this);
        mListView.setOnItemClickListener(this);

        if (presenter != null) {
            // Skipped if the presenter was already cleaned up.
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // The presenter stops pushing to this view before the view hierarchy is torn down.
            presenter.onViewDestroy();
        }

        super.onDestroyView();
    }


    @Override
    public void setListItems(List<Participant> participants) {
        if (participants != null && !participants.isEmpty()) {
            adapter.setNotifyOnChange(false);
            for (Participant participant : participants) {
                adapter.add((SessionRoster) participant);
            }
            adapter.sort();
            adapter.setNotifyOnChange(true);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onUserRosterEnter(SessionRoster roster) {
        if (roster == null) {
            logger.warn("onUserRosterEnter(), roster is null");
            return;
        }
        if (adapter != null) {
            // Notifications stay off during add and sort so the list refreshes once rather than
            // after each step.
            adapter.setNotifyOnChange(false);
            adapter.add(roster);
            adapter.sort();
            adapter.notifyDataSetChanged(); // notify data changed after batch
        }
    }

    @Override
    public void onUserRosterUpdated(SessionRoster roster) {
        if (roster == null) {
            logger.warn("onUserRosterUpdated(), roster is null");
            return;
        }
        if (adapter != null) {
            adapter.setNotifyOnChange(false);
            // Matches by SSRC. An entry already present stays where it is and the list is only
            // redrawn; an unknown one is added and the list re-sorted.
            final SessionRoster oldRoster = adapter.getRosterBySSRC(roster.getSsrc());
            if (oldRoster == null) {
                adapter.add(roster);
                adapter.sort();
            }
            adapter.notifyDataSetChanged(); // notify data changed after batch
        }
    }

    @Override
    public void onUserRosterLeft(SessionRoster roster) {
        if (adapter != null) {
            // Removal depends on the adapter finding an equal entry; unknown rosters are ignored.
            adapter.remove(roster);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // A list view supplies AdapterContextMenuInfo, whose position is used to resolve the
        // roster under the menu.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int position = info.position;

        SessionRoster selectedRoster = (SessionRoster) mListView.getItemAtPosition(position);

        if (selectedRoster == null) {
            return;
        }
        // Group 13 tags these items so onContextItemSelected can tell them apart from other menu
        // items.
        createContextMenu(menu, selectedRoster, 13);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int groupId = item.getGroupId();
        // Items from any other group go to the default handling.
        if (groupId != 13) {
            return super.onContextItemSelected(item);
        }

        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        int id = item.getItemId();

        // Item ids match those added in createContextMenu: 0 mute, 5 unmute, 4 join audio, 3 leave
        // audio, 6 invite again, 7 make host, 1 make presenter and 2 mute all.
        switch (id) {
            case 0:
                muteRoster(info);
                return true;
            case 5:
                unmuteRoster(info);
                return true;
            case 4:
                // Join audio does not call the presenter; it posts a bus event asking for the
                // voice option dialog.
                final MxMeetBusProvider.ParticipantEvent event = new MxMeetBusProvider.ParticipantEvent(MxMeetBusProvider.ParticipantEvent.onShowVoiceOptionDialog);
                MxMeetBusProvider.post(event);
                return true;
            case 3:
                leaveVoip();
                return true;
            case 6:
                reinviteRoster(info);
                return true;
            case 7:
                makeHost(info);
                return true;
            case 1:
                makePresenter(info);
                return true;
            case 2:
                muteAllParticipants();
                return true;
        }

        return super.onContextItemSelected(item);
    }


    protected void createContextMenu(ContextMenu contextMenu,
                                     SessionRoster selectedRoster, int groupId) {


        if (selectedRoster == null) {
            return;
        }
        // hasAnyParticipantAction uses the same rules, so a row with no possible action gets no
        // menu at all instead of an empty one.
        if (false == hasAnyParticipantAction(selectedRoster)) {
            return;
        }

        SessionRoster.InviteState responseState = selectedRoster.getInvitedState();

        // add invite (again) according to the response state
        if (!selectedRoster.isRosterOnline() && responseState == SessionRoster.InviteState.NO_RESPONSE) {
            contextMenu.add(groupId, 6, 0, R.string.Invite_again);
        }


        // Here the role comes from LiveMeetManager, while hasAnyParticipantAction reads it from
        // the local roster entry.
        boolean isHost = LiveMeetManager.getInst().isHost();
        boolean isPresenter = LiveMeetManager.getInst().isPresenter();

        // neither host nor presenter: only audio options for myself
        if (!isHost && !isPresenter) {
            if (selectedRoster.isMyself()) {

                if (selectedRoster.isInVoipChannel()) {
                    if (selectedRoster.isVoipMuted()) {
                        if (MXUIFeatureConfig.hasUnmuteForAttendee()) {
                            contextMenu.add(groupId, 5, 0, R.string.Unmute);
                        }
                    } else {
                        contextMenu.add(groupId, 0, 0, R.string.Mute);
                    }

                    contextMenu.add(groupId, 3, 0, R.string.Leave_Audio);
                } else if (!selectedRoster.isInTelephonyChannel() && (MXUIFeatureConfig.hasVOIP() || MXUIFeatureConfig.hasTelephony())) {
                    contextMenu.add(groupId, 4, 0, R.string.Join_Audio);
                }
            }

            return;
        }

        // do NOT show all function list for offline roster
        final boolean rosterOnline = selectedRoster.isRosterOnline();
        if (rosterOnline) {

            // add make host - only shown for non-hosts
            if (isHost && !selectedRoster.isHost()) { // make sure not a host yet
                // The make-host item also needs the enable_make_host flag, and only a host sees
                // it.
                if (Flaggr.getInstance().isEnabled(R.bool.enable_make_host))
                    contextMenu.add(groupId, 7, 0, R.string.make_host);
            }

            // add make presenter - only shown for non-presenters
            if (!selectedRoster.isPresenter()) { // make sure not a presenter yet
                // Hosts and presenters can both hand the presenter role to anyone who is not
                // already presenter.
                contextMenu.add(groupId, 1, 0, R.string.Make_Presenter);
            }

            // mute all is only shown if I'm already in VoIP
            SessionRoster myRoster = LiveMeetManager.getInst().getMyRoster();
            // Mute All depends on the local user being in VoIP, not on the selected row.
            if (myRoster != null && myRoster.isInVoipChannel()) {

                // add mute participants
                contextMenu.add(groupId, 2, 0, R.string.Mute_All);
            }

            // Offered for any online row in VoIP that is not muted, the local user's own row
            // included.
            if (selectedRoster.isInVoipChannel() && !selectedRoster.isVoipMuted()) {

                // add mute option if user is in voip rather than telephony channel and voip is NOT muted
                contextMenu.add(groupId, 0, 0, R.string.Mute);
            }

            // add unmute and leave audio options for myself if in VoIP channel
            if (selectedRoster.isMyself()) {
                if (selectedRoster.isInVoipChannel()) {

                    if (selectedRoster.isVoipMuted()) {
                        contextMenu.add(groupId, 5, 0, R.string.Unmute);
                    }

                    // add leave VoIP
                    contextMenu.add(groupId, 3, 0, R.string.Leave_Audio);
                }
                // show only if user is not in voip channel
                else
                {
                    if (MXUIFeatureConfig.hasVOIP() || MXUIFeatureConfig.hasTelephony()) {

                        // show join voip for myself
                        // only show join_voip if its not in telephony channel
                        if (!selectedRoster.isInTelephonyChannel()) {
                            contextMenu.add(groupId, 4, 0, R.string.Join_Audio);
                        }
                    }
                }
            } else {
                // unmute others if I'm host or presenter
                if (
                        (isHost && MXUIFeatureConfig.hasUnMuteAttendeeForHost())
                                || (isPresenter && MXUIFeatureConfig.hasUnMuteAttendeeForPresenter())) {
                    if (selectedRoster.isVoipMuted())
                        contextMenu.add(groupId, 5, 0, R.string.Unmute);
                }
            }
        } // end of if is online
    }


    /**
     * A registered invite callback takes over and receives the meeting id and URL. Otherwise the
     * invite screen opens in adaptive UI with invite_type 5.
     */
    protected void inviteButtonPressed() {
        String meetUrl = LiveMeetManager.getInst().getMeetUrl();
        String meetId = LiveMeetManager.getInst().getMeetId();
        if (MXUICustomizer.getMeetInviteCallback() != null) {
            MXUICustomizer.getMeetInviteCallback().onInviteToMeet(meetId, meetUrl, null);
            return;
        }
        Bundle args = new Bundle();
        args.putInt("invite_type", 5);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.INVITE_ACTIVITY), args);
    }

    @Override
    public void onClick(View v) {
        // Cancel closes the adaptive UI and the right image button starts an invite. The mute-all
        // and reclaim-host buttons are footer controls that subclasses may show.
        int id = v.getId();

        if (id == R.id.btn_left_text) {
            dismissAdaptiveUI();
        } else if (R.id.btn_right_image == id) {
            //Let's show the invite someone UI here
            inviteButtonPressed();
        } else if (R.id.btn_mute_all == id) {
            muteAllParticipants();
        } else if (R.id.btn_reclaim_host == id) {
            reclaimHostRole();
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        // The add button is hidden when inviting is disabled. It is also hidden when the user is
        // an attendee and attendee invites are disabled.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Participants);
                actionbar.showLeftButtonAsNormal(R.string.Cancel);
                actionbar.showRightButtonAsImage(R.drawable.add_contact_button);

                if (!MXUIFeatureConfig.hasInviteParticipant()) {
                    actionbar.hideRightButton();
                }

                final boolean isAttendee = LiveMeetManager.getInst().isAttendee();
                if (!MXUIFeatureConfig.hasInviteForAttendee() && isAttendee) {
                    actionbar.hideRightButton();
                }
            }
        };
    }

    private void dismissAdaptiveUI() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }


    /**
     * Like the other presenter forwards, it does nothing once onDestroy has cleared the presenter.
     */
    private void muteAllParticipants() {
        if (presenter != null) {
            presenter.muteAll();
        }
    }

    private void reclaimHostRole() {
        if (presenter != null) {
            presenter.reclaimHost();
        }
    }

    private void muteRoster(AdapterView.AdapterContextMenuInfo info) {
        SessionRoster roster = (SessionRoster) mListView.getItemAtPosition(info.position);
        if (presenter != null) {
            presenter.mute(roster);
        }
    }

    /**
     * The own row always unmutes itself. For another row the role and feature flags are checked
     * again against the current local roster, so nothing happens if the role changed after the
     * menu was built.
     */
    private void unmuteRoster(AdapterView.AdapterContextMenuInfo info) {
        SessionRoster roster = (SessionRoster) mListView.getItemAtPosition(info.position);
        final SessionRoster myRoster = LiveMeetManager.getInst().getMyRoster();
        if (presenter != null) {
            if (roster.isMyself()) {
                presenter.unmuteMyself();
            } else if ((myRoster.isHost() && MXUIFeatureConfig.hasUnMuteAttendeeForHost())
                    || (myRoster.isPresenter() && MXUIFeatureConfig.hasUnMuteAttendeeForPresenter())) {
                presenter.unmute(roster);
            }
        }
    }

    /**
     * A null row is ignored.
     */
    private void makeHost(AdapterView.AdapterContextMenuInfo info) {
        SessionRoster roster = (SessionRoster) mListView.getItemAtPosition(info.position);
        if (roster != null) {
            presenter.setHostTo(roster);
        }
    }

    private void makePresenter(AdapterView.AdapterContextMenuInfo info) {
        SessionRoster roster = (SessionRoster) mListView.getItemAtPosition(info.position);
        if (presenter != null) {
            presenter.setPresenterTo(roster);
        }
    }

    /**
     * A re-invite callback, when registered, gets the roster's org id and unique id in a bundle
     * under KEY_ORG_ID and KEY_UNIQUE_ID, and the call is logged. Otherwise the presenter
     * re-invites the roster.
     */
    private void reinviteRoster(AdapterView.AdapterContextMenuInfo info) {
        SessionRoster roster = (SessionRoster) mListView.getItemAtPosition(info.position);
        if (MXUICustomizer.getReInviteToMeetCallback() != null) {
            final String meetUrl = LiveMeetManager.getInst().getMeetUrl();
            final String meetId = LiveMeetManager.getInst().getMeetId();
            final String orgID = roster.getOrgId();
            final String uniqueID = roster.getIdentifyId();
            Bundle bundle = new Bundle();
            bundle.putString("KEY_ORG_ID", orgID);
            bundle.putString("KEY_UNIQUE_ID", uniqueID);
            MXUICustomizer.getReInviteToMeetCallback().onInviteToMeet(meetId, meetUrl, bundle);
            logger.info("Reinvite to meet: meetId = {}, meetUrl = {}, orgId = {}, uniqueId = {}", meetId, meetUrl, orgID, uniqueID);
        } else {
            if (presenter != null) {
                presenter.reInvite(roster);
            }
        }
    }

    private void leaveVoip() {
        if (presenter != null) {
            presenter.leaveVoip();
        }
    }


    /**
     * Mirrors the menu rules to decide whether a row would get any item, and returns false while
     * the local roster is unknown. Hosts and presenters gain role and mute flags. The local user's
     * own row gains self mute when in VoIP, plus leave or join audio. An offline target clears the
     * role and audio flags set above, except the self-mute flag, and allows re-invite only on
     * NO_RESPONSE. For example, an attendee tapping another online user gets false, so no menu
     * appears.
     */
    private boolean hasAnyParticipantAction(SessionRoster roster) {
        final SessionRoster myRoster = LiveMeetManager.getInst().getMyRoster();
        if (roster == null || myRoster == null) {
            return false;
        }
        boolean isHost = myRoster.isHost();
        boolean isPresenter = myRoster.isPresenter();
        boolean isMyRoster = roster.isMyself();
        boolean canBeMuteUnmuteSelf = myRoster != null && myRoster.isInVoipChannel() && isMyRoster;
        boolean canBeAssignPresenter = false;
        boolean canBeAssignHost = false;
        boolean canBeMuteAll = false;
        boolean canBeMuteOther = false;
        boolean canLeaveAudio = false;
        boolean canJoinAudio = false;
        boolean canReinvite = false;

        if (isHost || isPresenter) {
            // Only host can change host
            if (isHost && !roster.isHost()) {
                canBeAssignHost = true;
            }
            if (!roster.isPresenter()) {
                canBeAssignPresenter = true;
            }
            // It can be muted only if I'm in VoIP and the target is not myself.
            if (roster.isInVoipChannel() && !roster.isVoipMuted() && !isMyRoster && myRoster != null && myRoster.isInVoipChannel()) {
                canBeMuteOther = true;
            }
            if (myRoster != null && myRoster.isInVoipChannel()) {
                canBeMuteAll = true;
            }
        }

        if (isMyRoster && myRoster != null && myRoster.isInVoipChannel()) {
            canLeaveAudio = true;
        }

        if (isMyRoster && myRoster != null && !myRoster.isInVoipChannel()) {
            canJoinAudio = true;
        }

        // Only target is offline can let you reinvite
        if (roster != null && !roster.isRosterOnline()) {
            canBeAssignHost = false;
            canBeAssignPresenter = false;
            canBeMuteAll = false;
            canLeaveAudio = false;
            canJoinAudio = false;
            canBeMuteOther = false;

            canReinvite = roster.getInvitedState() == SessionRoster.InviteState.NO_RESPONSE;
        }

        return canBeAssignHost || canBeAssignPresenter || canBeMuteOther || canBeMuteUnmuteSelf || canBeMuteAll || canLeaveAudio || canJoinAudio || canReinvite;
    }

    /**
     * True for a host or presenter who is in VoIP or telephony; false while the local roster is
     * unknown.
     */
    protected boolean canMuteAll() {
        final SessionRoster myRoster = LiveMeetManager.getInst().getMyRoster();
        if (myRoster == null) return false;

        boolean isHost = myRoster.isHost();
        boolean isPresenter = myRoster.isPresenter();
        return (isHost || isPresenter) && (myRoster.isInVoipChannel() || myRoster.isInTelephonyChannel());
    }

    @Override
    public void updateFooterView(boolean showReclaimHost) {
    }

    @Override
    public void onPresenterChanged() {
        // The presenter's rank affects the sort order, so the list is re-sorted and then refreshed
        // once.
        if (adapter != null) {
            adapter.setNotifyOnChange(false);
            adapter.sort();
            adapter.notifyDataSetChanged(); // notify data changed after batch
        }
    }


    @Override
    public void showAlert(int errorMessageId) {
        MXAlertDialog.showAlert(getContext(), getString(errorMessageId), null);
    }

    @Override
    public void showInviteSuccess() {
        UIDevice.showShortToast(getContext(), R.string.Invitation_has_been_sent);
    }

    /**
     * Only redraws the rows; the quality list is not read in this method.
     */
    @Override
    public void notifyAudioQualityUpdated(List<VoipProvider.VoipQualityData> qosOfParticipants) {

        //Update Audio Qos or other Qos of VOIP
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Forwards the roster to the presenter. Like the overload below, it does nothing once the
     * presenter is gone.
     */
    protected void isSameUserWithHost(SessionRoster roster) {
        if(presenter != null) {
            presenter.sameUserWithHost(roster);
        }
    }

    protected void isSameUserWithHost() {
        if(presenter != null) {
            presenter.sameUserWithHost();
        }
    }

}
