/*
 * Connects the participant screen to the live meeting. When the view attaches, it gets all
 * participants from the meeting manager, hands them to the view, and caches the host and the
 * current user's roster. While a view is attached, roster and audio events from the meeting bus
 * are forwarded to it. User actions go to the meeting manager, several of them only while a
 * meeting is in progress, and asynchronous results update the view only if it is still attached.
 * initialize starts event delivery and cleanup stops it.
 */
package com.belrazo.binder.ui.meet.participant;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.audio.AudioProviderImpl;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParticipantPresenterImpl implements ParticipantPresenter {
    private static final Logger logger = LoggerFactory.getLogger(ParticipantPresenterImpl.class);
    private ParticipantView view;
    /**
     * Both cached rosters are set only in onViewCreate and never cleared, so they keep earlier
     * values if a later participant list has no host or no self entry.
     */
    private SessionRoster myRoster = null;
    private SessionRoster hostRoster = null;
    @Override
    public void initialize(Void data) {
        MxMeetBusProvider.register(this);
    }

    @Override
    public void cleanup() {
        MxMeetBusProvider.unregister(this);
    }

    @Override
    public void onViewCreate(ParticipantView view) {
        this.view = view;
        List<Participant> rosters = LiveMeetManager.getInst().getAllParticipants();

        this.view.setListItems(rosters);

        // Every participant is cast to SessionRoster, so any other Participant type throws
        // ClassCastException; if several are marked host, the last one in the list is kept.
        for (Participant roster : rosters) {
            if (((SessionRoster)roster).isHost()) {
                hostRoster = (SessionRoster)roster;
            }

            if (roster.isMyself()) {
                myRoster = (SessionRoster)roster;
            }
        }
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Subscribe
    public void onSubscribeEvent(final MxMeetBusProvider.MeetRosterEvent event) {
        int id = event.getId();
        switch (id) {
            case MxMeetBusProvider.MeetRosterEvent.Callback_onUserRosterEnter:
                // The view is checked on every event because bus registration lasts until cleanup,
                // while onViewDestroy can set the view to null before that.
                if (view != null) {
                    view.onUserRosterEnter(event.roster);
                }
                break;
            case MxMeetBusProvider.MeetRosterEvent.Callback_onUserRosterUpdated:
                if (view != null) {
                    view.onUserRosterUpdated(event.roster);
                }
                break;
            case MxMeetBusProvider.MeetRosterEvent.Callback_onUserRosterLeft:
                if (view != null) {
                    view.onUserRosterLeft(event.roster);
                }
                break;
            case MxMeetBusProvider.MeetRosterEvent.Callback_onPresenterChanged:
                if (view != null) {
                    view.onPresenterChanged();
                }
                break;
            // A host change reaches the view through the same onPresenterChanged callback used for
            // presenter changes.
            case MxMeetBusProvider.MeetRosterEvent.Callback_onHostChanged:
                if (view != null) {
                    view.onPresenterChanged();
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onAudioEvent(MxMeetBusProvider.AudioEvent event) {
        int id = event.getId();
        switch (id) {
            case MxMeetBusProvider.AudioEvent.onAudioQualityUpdated:
                if (view != null) {
                    // The event's tag is cast unchecked, so it must be a List of VoipQualityData.
                    view.notifyAudioQualityUpdated((List<VoipProvider.VoipQualityData>) event.getTag());
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void mute(SessionRoster roster) {
        // Does nothing outside a running meeting; the roster is wrapped in a one-element list and
        // passed with a null callback, so the result is not reported back.
        if (LiveMeetManager.getInst().isMeetInProgress()) {
            List<Participant> peers = new ArrayList<>();
            peers.add(roster);
            LiveMeetManager.getInst().mutePeers(peers, null);
        }
    }

    @Override
    public void unmuteMyself() {
        // The cast throws if the manager returns another VoipProvider type; a null provider passes
        // the cast and is skipped.
        AudioProviderImpl provider = (AudioProviderImpl)LiveMeetManager.getInst().getVoipProvider();
        if (provider != null) {
            provider.unmuteSelf(null);
        }
    }

    @Override
    public void unmute(SessionRoster roster) {
        if (LiveMeetManager.getInst().isMeetInProgress()) {
            List<Participant> peers = new ArrayList<>();
            peers.add(roster);
            LiveMeetManager.getInst().unmutePeers(peers, null);
        }
    }

    @Override
    public void setHostTo(SessionRoster roster) {
        LiveMeetManager.getInst().setHostTo(roster);
    }

    @Override
    public void setPresenterTo(SessionRoster roster) {
        LiveMeetManager.getInst().setPresenterTo(roster);
    }

    @Override
    public void reInvite(SessionRoster roster) {
        if (roster == null) {
            logger.warn("reInvite(), <roster> cannot be null!");
            return;
        }

        String email = roster.getEmail();
        String rosterId = roster.getParticipantId();
        String uniqueId = roster.getIdentifyId();

        List<String> emails = new ArrayList<>();
        List<String> rosterIds = new ArrayList<>();
        List<String> teamIds = new ArrayList<>();
        List<String> uniqueIds = new ArrayList<>();

        // A personal roster sends one identifier, chosen in the order email, then unique id, then
        // roster id; for example an empty email with unique id "u1" and roster id "r1" yields
        // uniqueIds ["u1"] and an empty rosterIds. A team roster sends only its team id.
        if (!roster.isTeamRoster()) {
            if (!StringUtils.isEmpty(email)) {
                emails.add(email);
            } else if (!StringUtils.isEmpty(uniqueId)) {
                uniqueIds.add(uniqueId);
            } else if (!StringUtils.isEmpty(rosterId)) {
                rosterIds.add(rosterId);
            }
        } else {
            UserTeam team = roster.getTeam();
            if (team != null && !StringUtils.isEmpty(team.getTeamId())) {
                teamIds.add(team.getTeamId());
            }
        }

        // Stops before the invite call when all four lists are empty, as happens when every
        // identifier is empty or the team has no id.
        if (emails.size() <= 0 && rosterIds.size() <= 0 && teamIds.size() <= 0 && uniqueIds.size() <= 0) {
            logger.warn("reInvite(), invalid parameters!");
            return;
        }
        // The lists are passed in the order emails, rosterIds, uniqueIds, teamIds; failures are
        // only logged, and success is shown only if the view is still attached.
        LiveMeetManager.getInst().inviteToMeet(emails, rosterIds, uniqueIds, teamIds, null, null, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void response) {
                if (view != null) {
                    view.showInviteSuccess();
                }
            }
            @Override
            public void onFailed(SessionError error) {
                logger.error("inviteToMeet(), errorCode={}, message={}", error.getErrorCode(), error.getErrorMessage());
            }
        });
    }

    @Override
    public void reclaimHost() {
        LiveMeetManager.getInst().reclaimHost(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void response) {

            }

            @Override
            public void onFailed(SessionError error) {
                if (view != null) {
                }
            }
        });
    }

    @Override
    public void muteAll() {
        // Reads the current roster from the manager instead of the cached field, and mutes
        // everyone only when that user is in the voice channel and the meeting is running.
        SessionRoster myRoster = LiveMeetManager.getInst().getMyRoster();
        if (myRoster != null && myRoster.isInVoipChannel() && LiveMeetManager.getInst().isMeetInProgress()) {
            LiveMeetManager.getInst().muteAll();
        }
    }

    @Override
    public void leaveVoip() {
        LiveMeetManager.getInst().leaveAudio();
    }

    @Override
    public void sameUserWithHost() {
        // Uses the host cached in onViewCreate; if none was found, the call below returns without
        // touching the footer.
        sameUserWithHost(hostRoster);
    }

    @Override
    public void sameUserWithHost(SessionRoster hostRoster) {
        // The parameter shadows the cached host field and is not stored, so later calls to the
        // no-argument overload still use the host found in onViewCreate.
        if (hostRoster == null || myRoster == null) {
            return;
        }

        // When the current user is the host, the reclaim button is hidden without asking the
        // manager.
        if (hostRoster.isMyself()) {
            if (view != null) {
                view.updateFooterView(false);
            }
        } else {
            // Otherwise the manager compares host and self asynchronously: completion shows the
            // reclaim button and failure hides it.
            LiveMeetManager.getInst().IsSameUser(hostRoster, myRoster, new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    if (view != null) {
                        view.updateFooterView(true);
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    if (view != null) {
                        view.updateFooterView(false);
                    }
                }
            });
        }
    }
}
