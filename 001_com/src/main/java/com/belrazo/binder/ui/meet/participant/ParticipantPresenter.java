/*
 * Actions the participant screen can request: muting and unmuting, handing over host or presenter,
 * reinviting, reclaiming host, muting all, leaving voice, and checking whether the current user
 * matches the host.
 */
package com.belrazo.binder.ui.meet.participant;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface ParticipantPresenter extends MvpPresenter<ParticipantView, Void> {
    void mute(SessionRoster roster);

    void unmuteMyself();

    void unmute(SessionRoster roster);

    void setHostTo(SessionRoster roster);

    void setPresenterTo(SessionRoster roster);

    void reInvite(SessionRoster roster);

    void reclaimHost();

    void muteAll();

    void leaveVoip();

    void sameUserWithHost(SessionRoster hostRoster);

    void sameUserWithHost();

}
