// Stand-in for the meet SDK's screen share provider: the sharer's or a viewer's side of a screen
// share, with its paused state. No screen is captured or shown.
package com.belrazo.meetsdk.screenshare;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.MxSession.ComponentType;
import com.belrazo.meetsdk.ScreenShareProvider;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxSessionCoreImpl;

import java.util.ArrayList;
import java.util.List;

public class MxScreenShareProvider implements ScreenShareProvider {

    public interface MxOnScreenShareEventListener {
        void onScreenSharePaused(ScreenShareProvider provider);

        void onScreenShareResumed(ScreenShareProvider provider);
    }

    private final MxSessionCoreImpl session;
    private final OnScreenShareEventListener listener;
    private final boolean sharer;
    private final List<String> ignoredViews = new ArrayList<>();
    private MxOnScreenShareEventListener eventListener;
    private boolean paused;

    public MxScreenShareProvider(MxSessionCoreImpl session, OnScreenShareEventListener listener, boolean sharer) {
        this.session = session;
        this.listener = listener;
        this.sharer = sharer;
    }

    public void setIgnoreViews(List<String> viewNames) {
        ignoredViews.clear();
        if (viewNames != null) {
            ignoredViews.addAll(viewNames);
        }
    }

    public void setScreenShareEventListener(MxOnScreenShareEventListener l) {
        eventListener = l;
    }

    public void quitShare(ApiCallback<Void> callback) {
        answer(callback, session.quitShare(ComponentType.ScreenShare));
    }

    public void forceEndShare(ApiCallback<Void> callback) {
        answer(callback, session.endShare(ComponentType.ScreenShare));
    }

    public void pauseShare(boolean notifyDSServer, ApiCallback<Void> callback) {
        setPaused(true, notifyDSServer, callback);
    }

    public void resumeShare(boolean notifyDSServer, ApiCallback<Void> callback) {
        setPaused(false, notifyDSServer, callback);
    }

    /** A plain view standing where the shared screen would be shown. */
    public ViewGroup createScreenShareView(Context context) {
        return new FrameLayout(context);
    }

    /** The share ended for everyone (called by the session). */
    public void onStopped() {
        if (listener != null) {
            listener.onScreenShareStopped(this);
        }
    }

    /** The sharer paused or resumed (called by the session). */
    public void onPausedChanged(boolean isPaused) {
        paused = isPaused;
        if (eventListener != null) {
            if (isPaused) {
                eventListener.onScreenSharePaused(this);
            } else {
                eventListener.onScreenShareResumed(this);
            }
        }
    }

    private void setPaused(boolean isPaused, boolean notifyViewers, ApiCallback<Void> callback) {
        if (!sharer || !session.isComponentStarted(ComponentType.ScreenShare)) {
            answer(callback, SessionErrorImp.getError(SessionErrorImp.NOT_ALLOWED, "Not the sharer"));
            return;
        }
        if (paused != isPaused) {
            paused = isPaused;
            if (notifyViewers) {
                session.onScreenSharePausedChanged(isPaused);
            }
        }
        answer(callback, null);
    }

    private static void answer(ApiCallback<Void> callback, SessionError error) {
        if (callback == null) {
            return;
        }
        if (error == null) {
            callback.onCompleted(null);
        } else {
            callback.onFailed(error);
        }
    }
}
