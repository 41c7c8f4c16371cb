// Stand-in for the meet SDK's audio provider: keeps my VoIP state (joined, muted) in the session.
package com.belrazo.meetsdk.audio;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.Participant.VoipStatus;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxSessionCoreImpl;

public class AudioProviderImpl extends MxVoipProvider {
    private final MxSessionCoreImpl session;
    private final OnVoipEventListener listener;
    private boolean quit;

    public AudioProviderImpl(MxSessionCoreImpl session, OnVoipEventListener listener) {
        this.session = session;
        this.listener = listener;
    }

    @Override
    public void quitVoip(ApiCallback<Void> callback) {
        if (quit) {
            fail(callback);
            return;
        }
        quit = true;
        session.setMyVoipStatus(VoipStatus.None);
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void muteSelf(ApiCallback<Void> callback) {
        set(VoipStatus.Mute, callback);
    }

    @Override
    public void unmuteSelf(ApiCallback<Void> callback) {
        set(VoipStatus.Unmute, callback);
    }

    private void set(VoipStatus status, ApiCallback<Void> callback) {
        if (quit) {
            fail(callback);
            return;
        }
        session.setMyVoipStatus(status);
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    private static void fail(ApiCallback<Void> callback) {
        if (callback != null) {
            callback.onFailed(SessionErrorImp.getError(SessionErrorImp.ALREADY_LEFT, "VoIP already left"));
        }
    }
}
