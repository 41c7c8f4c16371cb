// Stand-in for the meet SDK's video component (no video is carried).
package com.belrazo.meetsdk;

import java.util.Collection;

public interface VideoProvider {
    interface OnVideoEventListener {
        void onVideoTrackAdded(VideoProvider provider, VideoTrack track);

        void onVideoTrackRemoved(VideoProvider provider, VideoTrack track);

        void onVideoTrackStuckStatusChanged(VideoProvider provider, VideoTrack track, boolean isBlocked);

        void onVideoTrackDimensionChanged(VideoProvider provider, VideoTrack track, VideoTrack.VideoDimension dimension);

        void onSpotlightVideoTrackChanged(VideoProvider provider, VideoTrack track);

        void onActiveSpeakerVideoTrackChanged(VideoProvider provider, VideoTrack track);
    }

    void quitVideo(ApiCallback<Void> callback);

    CameraCapture getCameraCapture();

    Collection<VideoTrack> getVideoTracks();
}
