/*
 * Callbacks the participant screen implements. The presenter fills it with the participant list,
 * forwards roster arrivals, updates and departures, presenter and host changes and audio-quality
 * data, and asks it to show the invite result and set the footer buttons.
 */
package com.belrazo.binder.ui.meet.participant;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.VoipProvider;

import java.util.List;

public interface ParticipantView extends MvpView {
    void setListItems(List<Participant> items);

    void onUserRosterEnter(SessionRoster roster);

    void onUserRosterUpdated(SessionRoster roster);

    void onUserRosterLeft(SessionRoster roster);

    void onPresenterChanged();

    void showAlert(int resId);

    void showInviteSuccess();

    void updateFooterView(boolean showReclaimHost);

    void notifyAudioQualityUpdated(List<VoipProvider.VoipQualityData> qualityDataList);
}
