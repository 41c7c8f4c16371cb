// Stand-in for the meet SDK's video provider: one track per participant whose camera is on, and my
// camera state. No camera is opened and nothing is rendered.
package com.belrazo.meetsdk.video;

import android.os.Handler;
import android.os.Looper;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.RenderViewGroup;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.VideoTrack;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxSessionCoreImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class MxVideoProvider implements VideoProvider {
    /** The capture format this stand-in reports for a camera. */
    private static final int CAPTURE_WIDTH = 640;
    private static final int CAPTURE_HEIGHT = 360;

    private final MxSessionCoreImpl session;
    private final OnVideoEventListener listener;
    private final Map<MxSessionCoreImpl.Roster, Track> tracks = new LinkedHashMap<>();
    private final Camera camera = new Camera();
    private boolean quit;

    private final class Track implements VideoTrack {
        final MxSessionCoreImpl.Roster roster;
        final VideoDimension dimension = new VideoDimension(CAPTURE_WIDTH, CAPTURE_HEIGHT);
        final Map<RenderViewGroup, VideoQuality> views = new LinkedHashMap<>();

        Track(MxSessionCoreImpl.Roster roster) {
            this.roster = roster;
        }

        @Override
        public Participant getSender() {
            return session.participant(roster);
        }

        @Override
        public VideoDimension getVideoDimension() {
            return dimension;
        }

        @Override
        public void attach(RenderViewGroup view, VideoQuality quality) {
            if (view != null) {
                views.put(view, quality);
            }
        }

        @Override
        public void detach(RenderViewGroup view) {
            views.remove(view);
        }
    }

    private final class Camera implements CameraCapture {
        @Override
        public void switchOnCamera(final VideoCaptureSource source, final ApiCallback<Void> callback) {
            switchCamera(true, source == null ? VideoCaptureSource.Front : source, callback);
        }

        @Override
        public void switchOffCamera(ApiCallback<Void> callback) {
            switchCamera(false, null, callback);
        }

        /** The camera changes, and the session reports it, after the call returns. */
        private void switchCamera(final boolean on, final VideoCaptureSource source, final ApiCallback<Void> callback) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (quit) {
                    fail(callback);
                    return;
                }
                session.setMyVideo(on, source);
                if (callback != null) {
                    callback.onCompleted(null);
                }
            });
        }

        @Override
        public VideoCaptureSource getCaptureSource() {
            return session.getMyCaptureSource();
        }
    }

    public MxVideoProvider(MxSessionCoreImpl session, OnVideoEventListener listener) {
        this.session = session;
        this.listener = listener;
    }

    @Override
    public void quitVideo(ApiCallback<Void> callback) {
        if (quit) {
            fail(callback);
            return;
        }
        quit = true;
        tracks.clear();
        session.onVideoQuit(this);
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public CameraCapture getCameraCapture() {
        return camera;
    }

    @Override
    public Collection<VideoTrack> getVideoTracks() {
        return new ArrayList<VideoTrack>(tracks.values());
    }

    /** A participant's camera went on (called by the session). */
    public void onTrackAdded(MxSessionCoreImpl.Roster roster) {
        if (quit || tracks.containsKey(roster)) {
            return;
        }
        Track track = new Track(roster);
        tracks.put(roster, track);
        if (listener != null) {
            listener.onVideoTrackAdded(this, track);
        }
    }

    /** A participant's camera went off (called by the session). */
    public void onTrackRemoved(MxSessionCoreImpl.Roster roster) {
        Track track = tracks.remove(roster);
        if (track != null && listener != null) {
            listener.onVideoTrackRemoved(this, track);
        }
    }

    private static void fail(ApiCallback<Void> callback) {
        if (callback != null) {
            callback.onFailed(SessionErrorImp.getError(SessionErrorImp.NO_VIDEO, "Video already left"));
        }
    }
}
