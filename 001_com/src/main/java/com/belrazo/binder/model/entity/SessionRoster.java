/*
 * Adapts a meet's roster entry to Participant by combining the session, the roster record and, for
 * signed-in users, their user fields. Roles, join state and audio/video state come from the roster
 * record, while names, email and avatars prefer the user's fields and fall back to the roster. A
 * null session or roster gives neutral answers. The one piece of state kept locally is the last
 * VoIP status seen, which isAudioStateChanged reads and updates.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.internal.MxSessionCoreImpl;

/**
 * An entry of a meet's roster as one member sees it (object id = session id, item id = participant id):
 * someone who joined, or someone invited who has not joined yet. A signed-in user's name, avatar and ids
 * come from that user's fields; an anonymous guest has only the name typed in, an invitee by email only
 * the email.
 */
public class SessionRoster extends EntityBase implements Participant {

    /** How far an entry has got with the invitation. */
    public enum InviteState {
        JOINED, WAIT_FOR_RESPONSE, NO_RESPONSE
    }

    /** An invitee who has not joined this long after being invited no longer counts as waiting. */
    static final long RESPONSE_TIMEOUT_MS = 60_000L;

    private final MxSessionCoreImpl mSession;
    private final MxSessionCoreImpl.Roster mRoster;
    private final UserObject mUser;
    /**
     * Seeded from the roster in the constructor, so the first isAudioStateChanged call compares
     * against the state at creation.
     */
    private VoipStatus mLastVoipStatus;

    /**
     * @param session the member's handle on the session
     * @param roster  the session's entry
     * @param user    the signed-in user behind the entry, or null for a guest or an invitee by email
     */
    public SessionRoster(MxSessionCoreImpl session, MxSessionCoreImpl.Roster roster, UserObject user) {
        super(session == null ? null : session.getSessionId(), roster == null ? null : roster.getParticipantId());
        mSession = session;
        mRoster = roster;
        mUser = user;
        mLastVoipStatus = getVoipStatus();
    }

    // ---- Participant

    @Override
    public String getParticipantId() {
        return mRoster == null ? null : mRoster.getParticipantId();
    }

    @Override
    public VoipStatus getVoipStatus() {
        return mRoster == null ? VoipStatus.None : mRoster.getVoipStatus();
    }

    /** The session carries no telephone calls, so no entry is ever dialled in. */
    @Override
    public CallInStatus getCallInStatus() {
        return CallInStatus.None;
    }

    @Override
    public boolean isMyself() {
        // Compares object identity, so this is true only for the exact instance the session
        // returns as itself, not for an equal copy.
        return mSession != null && mSession.getMyself() == this;
    }

    // ---- roles and state

    public boolean isHost() {
        return mRoster != null && mRoster.isHost();
    }

    public boolean isPresenter() {
        return mRoster != null && mRoster.isPresenter();
    }

    /** Online while in the session; an invitee is offline until joining. */
    public boolean isRosterOnline() {
        return mRoster != null && mRoster.isJoined();
    }

    public InviteState getInvitedState() {
        if (mRoster == null || mRoster.isJoined()) {
            return InviteState.JOINED;
        }
        // Measured from when the entry was added: an entry added 30 seconds ago gives
        // WAIT_FOR_RESPONSE, and one added 90 seconds ago gives NO_RESPONSE. A missing roster or a
        // joined entry counts as JOINED.
        if (System.currentTimeMillis() - mRoster.getAddedTime() < RESPONSE_TIMEOUT_MS) {
            return InviteState.WAIT_FOR_RESPONSE;
        }
        return InviteState.NO_RESPONSE;
    }

    public boolean isInVoipChannel() {
        return getVoipStatus() != VoipStatus.None;
    }

    public boolean isVoipMuted() {
        return getVoipStatus() == VoipStatus.Mute;
    }

    public boolean isInTelephonyChannel() {
        return getCallInStatus() != CallInStatus.None;
    }

    /** Muted on the telephone line; there is no telephone line, so never. */
    public boolean isTelephonyMuted() {
        return false;
    }

    /**
     * Whether the entry's audio (VoIP) state differs from what it was when this was last asked (or when
     * the entry was first seen); asking takes the current state as seen.
     */
    public boolean isAudioStateChanged() {
        // Reading has a side effect: with no change in between, two calls give true at most once,
        // and the second gives false.
        VoipStatus now = getVoipStatus();
        boolean changed = now != mLastVoipStatus;
        mLastVoipStatus = now;
        return changed;
    }

    public boolean isVideoBroadcasting() {
        return mRoster != null && mRoster.isVideoOn();
    }

    /** The number that stands for this entry within its session (a dial-in links to it). */
    public int getParticipantNum() {
        String id = getParticipantId();
        // Only ids of one to nine digits are parsed, so parseInt cannot overflow: "42" gives 42,
        // while "1234567890" or "guest" give 0.
        if (id == null || id.isEmpty() || !id.matches("\\d{1,9}")) {
            return 0;
        }
        return Integer.parseInt(id);
    }

    /** The id of the entry's audio source: its participant number, so unique within the session. */
    public long getSsrc() {
        // Widened from the int number, so an entry with a non-numeric id gets 0.
        return getParticipantNum();
    }

    /** The session's entries are people: invitations of a team are made for its members one by one. */
    public boolean isTeamRoster() {
        return false;
    }

    public UserTeam getTeam() {
        return null;
    }

    // ---- who it is

    public String getName() {
        // The order is the user's non-empty name, then the roster's name, then the email, which
        // can still be "". With no user and no roster the answer is null.
        if (mUser != null) {
            String name = mUser.getName();
            if (!name.isEmpty()) {
                return name;
            }
        }
        if (mRoster == null) {
            return null;
        }
        String name = mRoster.getName();
        return name == null || name.isEmpty() ? getEmail() : name;
    }

    public String getFirstName() {
        // With a user, the first name comes from the user even when empty; otherwise the whole
        // roster name serves as the first name.
        if (mUser != null) {
            return mUser.getFirstName();
        }
        String name = mRoster == null ? null : mRoster.getName();
        return name == null ? "" : name;
    }

    public String getLastName() {
        return mUser != null ? mUser.getLastName() : "";
    }

    public String getEmail() {
        if (mUser != null) {
            String email = mUser.getEmail();
            if (!email.isEmpty()) {
                return email;
            }
        }
        String email = mRoster == null ? null : mRoster.getEmail();
        return email == null ? "" : email;
    }

    public String getAvatar() {
        return mUser == null ? null : mUser.getPicture();
    }

    public String getAvatar2x() {
        return mUser == null ? null : mUser.getPicture2x();
    }

    public String getAvatar4x() {
        return mUser == null ? null : mUser.getPicture4x();
    }

    /** The user's id; a guest, who has none, is named by its participant id. */
    public String getUserId() {
        // The roster's user id wins; a missing roster or a null user id falls back to the
        // participant id.
        return mRoster == null || mRoster.getUserId() == null ? getParticipantId() : mRoster.getUserId();
    }

    /** The user's unique id within the organisation, "" when there is no user. */
    public String getIdentifyId() {
        // Read from the user's "unique_id" field, so each call queries the server.
        return mUser == null ? "" : mUser.getString("unique_id");
    }

    public String getOrgId() {
        return mUser == null ? "" : mUser.getString("org_id");
    }
}
