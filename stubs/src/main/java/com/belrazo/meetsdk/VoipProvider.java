// Stand-in for the meet SDK's VoIP audio component (no audio is carried).
package com.belrazo.meetsdk;

import java.util.List;

public interface VoipProvider {
    enum VoipQuality {
        Good, Bad
    }

    class VoipQualityData {
        public Participant participant;
        public VoipQuality quality;
    }

    interface OnVoipEventListener {
        void onVoipQualityUpdated(VoipProvider provider, List<VoipQualityData> qualityOfParticipants);

        void onActiveSpeakers(VoipProvider provider, List<Participant> speakers);
    }

    void quitVoip(ApiCallback<Void> callback);

    void muteSelf(ApiCallback<Void> callback);

    void unmuteSelf(ApiCallback<Void> callback);
}
