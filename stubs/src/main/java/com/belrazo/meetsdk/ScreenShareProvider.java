// Stand-in for the meet SDK's screen share component (no screen is captured).
package com.belrazo.meetsdk;

public interface ScreenShareProvider {
    interface OnScreenShareEventListener {
        void onScreenShareStopped(ScreenShareProvider provider);
    }
}
