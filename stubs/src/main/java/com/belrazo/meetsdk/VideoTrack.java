// Stand-in for the meet SDK's video track of one participant.
package com.belrazo.meetsdk;

public interface VideoTrack {
    enum VideoQuality {
        Low, Standard
    }

    class VideoDimension {
        public int width;
        public int height;

        public VideoDimension(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    Participant getSender();

    VideoDimension getVideoDimension();

    void attach(RenderViewGroup view, VideoQuality quality);

    void detach(RenderViewGroup view);
}
