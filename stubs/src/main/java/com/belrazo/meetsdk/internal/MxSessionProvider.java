// Stand-in for the meet SDK's session provider: the session's configuration, recording states and
// the listeners for session state and role changes.
package com.belrazo.meetsdk.internal;

import com.belrazo.meetsdk.MxSession;

public interface MxSessionProvider extends MxSession {

    enum MxRecordingStatus {
        STARTED, RESUMED, PAUSED, STOPPED
    }

    class MxSessionConfig {
        public String topic;
        public boolean autoRecordEnabled;
        public String originalBinderId;
        public String meetBinderId;
        public String sessionId;
        public String username;
    }

    interface MxSessionEventListener {
        void onSessionUpToDate(MxSession provider);

        void onSessionTimeElapsed(MxSession provider, long timeInSeconds);

        void onSessionExpired(MxSession provider);
    }

    interface OnRosterRoleChangedListener {
        void onPresenterChanged();

        void onHostChanged();
    }
}
