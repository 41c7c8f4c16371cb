// Stand-in for the video engine's configuration constants.
package com.belrazo.mxvideo;

import android.content.res.Resources;

public interface IMXAVConfig {
    float MX_DENSITY = Resources.getSystem().getDisplayMetrics().density;

    enum MXAVActiveSpeakerMode {
        ActiveSpeaker, Pin, SpotlightedVideo
    }
}
