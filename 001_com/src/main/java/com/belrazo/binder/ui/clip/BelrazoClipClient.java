/*
 * Declares the contract of a view recorder. The caller sets a listener and a view, then drives
 * start, pause, resume and stop. The listener hears of each change and of errors, and is asked for
 * a frame's watermark.
 */
package com.belrazo.binder.ui.clip;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Records a clip of a view (the page pager) into a video file, and reports the recording's
 * progress to its listener.
 */
public interface BelrazoClipClient {

    interface OnRecordListener {
        void onRecordStarted();

        /** filePath is empty when nothing was recorded; startTime is when recording started. */
        void onRecordStopped(String filePath, long startTime);

        void onRecordPaused();

        void onRecordResumed();

        void onRecordError();

        /** The watermarked image for a frame of the clip, or null for none. */
        Bitmap onCreateVideoWatermark(Bitmap frame);
    }

    void setOnRecordListener(OnRecordListener listener);

    void setRecordedView(View view);

    void startRecording(String filePath);

    void stopRecording();

    void pauseRecording();

    void resumeRecording();

    /** True from a successful start until the stop, paused or not. */
    boolean isRecordingStarted();
}
