// Stand-in for the meet SDK's session: its public types and start-up.
package com.belrazo.meetsdk;

import android.app.Application;

import com.belrazo.meetsdk.internal.MxActivityMonitor;

public interface MxSession {
    enum RecordingStatus {
        None, Started, Paused
    }

    enum ComponentType {
        FilePresenting, ScreenShare
    }

    class PhoneNumberInfo {
        public String location;
        public String number;
    }

    interface OnSessionEventListener {
        void onSessionStartReconnecting(MxSession session);

        void onSessionReconnected(MxSession session);

        void onSessionReconnectTimeout(MxSession session);

        void onRecordingStatusChanged(MxSession session, RecordingStatus status);

        void onComponentStarted(MxSession session, ComponentType componentType);

        void onSessionEnded(MxSession session);

        void onParticipantJoined(MxSession session, Participant participant);

        void onParticipantUpdated(MxSession session, Participant participant);

        void onParticipantLeft(MxSession session, Participant participant);
    }

    static void initialize(Application application) {
        MxActivityMonitor.getInstance().initialize(application);
    }
}
