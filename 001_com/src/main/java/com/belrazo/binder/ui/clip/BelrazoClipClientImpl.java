/*
 * Keeps a recording's state in plain fields and reports each change to the listener. Start checks
 * the view and the path, then stamps the start time. Pause and resume only flip a flag. Stop draws
 * the view once into a bitmap, writes it as a PNG to the path given at the start, clears the
 * state, and reports the path and the start time. A repeated or out-of-order start, pause or
 * resume returns without a callback.
 */
package com.belrazo.binder.ui.clip;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The clip client: keeps the recording state (started, paused, its file and start time) and
 * calls the listener back. Encoding video is the device's part, which this client does not do:
 * at the stop it writes the recorded view's last frame (a PNG) into the file named at the start.
 */
public class BelrazoClipClientImpl implements BelrazoClipClient {
    private OnRecordListener listener;
    private View recordedView;
    private String filePath;
    private long startTime;
    private boolean started;
    private boolean paused;

    @Override
    public void setOnRecordListener(OnRecordListener listener) {
        this.listener = listener;
    }

    @Override
    public void setRecordedView(View view) {
        this.recordedView = view;
    }

    @Override
    public void startRecording(String filePath) {
        // A second start while recording keeps the first file and start time and sends no
        // callback.
        if (started) {
            return;
        }
        // Without a view to record or a file to record into, the recording cannot start.
        if (recordedView == null || filePath == null || filePath.isEmpty()) {
            if (listener != null) {
                listener.onRecordError();
            }
            return;
        }
        this.filePath = filePath;
        startTime = System.currentTimeMillis();
        started = true;
        paused = false;
        if (listener != null) {
            listener.onRecordStarted();
        }
    }

    @Override
    public void stopRecording() {
        // A stop with no recording running reports an empty path: nothing was recorded.
        String path = started ? filePath : "";
        // Read before the state is cleared below, so the listener gets the values of the recording
        // that just ended, or 0 when none ran.
        long start = started ? startTime : 0;
        if (started) {
            // Bitmap.createBitmap rejects a width or height of 0, so a view not yet laid out still
            // gives a 1x1 frame.
            Bitmap frame = Bitmap.createBitmap(Math.max(1, recordedView.getWidth()),
                    Math.max(1, recordedView.getHeight()), Bitmap.Config.ARGB_8888);
            recordedView.draw(new Canvas(frame));
            try (FileOutputStream out = new FileOutputStream(path)) {
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                // A failed write reports an empty path, the same as a stop with nothing recorded.
                path = "";
            }
        }
        // The state is reset on every path, so a later start begins fresh even after a failed
        // write.
        started = false;
        paused = false;
        filePath = null;
        if (listener != null) {
            listener.onRecordStopped(path, start);
        }
    }

    @Override
    public void pauseRecording() {
        if (!started || paused) {
            return;
        }
        paused = true;
        if (listener != null) {
            listener.onRecordPaused();
        }
    }

    @Override
    public void resumeRecording() {
        if (!started || !paused) {
            return;
        }
        paused = false;
        if (listener != null) {
            listener.onRecordResumed();
        }
    }

    @Override
    public boolean isRecordingStarted() {
        return started;
    }
}
