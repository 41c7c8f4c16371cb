// Stand-in for the meet SDK's participant (a roster entry of a session).
package com.belrazo.meetsdk;

public interface Participant {
    enum VoipStatus {
        None, Mute, Unmute
    }

    enum CallInStatus {
        None
    }

    String getParticipantId();

    VoipStatus getVoipStatus();

    CallInStatus getCallInStatus();

    boolean isMyself();
}
