/*
 * Provides a widget that shows voice recording controls and a seconds timer, while handing the
 * actual audio work to a listener. Its flow runs from the start button, through permission
 * checking in the listener, to the recording layout counting up; then stop leads to the done
 * layout, and play starts a countdown that ends when setPlayDone returns it to done. Delete brings
 * back the start button. Elapsed seconds are stored as the tag of the recording time text, and the
 * seconds left in playback as a negated tag on the replay time text. Child views are found in
 * onFinishInflate, so the panel must be inflated from a layout that contains those ids.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrazo.binder.R;

public class AudioRecorderPanel extends FrameLayout implements View.OnClickListener {
    public enum RecorderState {
        REC_NONE,
        REC_IN_PROGRESS,
        REC_PAUSE,
        REC_DONE,
        REC_PLAYING // Playing audio after recording is done.
    }

    /**
     * Null until the first transition. The timer chain keeps ticking only while this is
     * REC_IN_PROGRESS or REC_PLAYING.
     */
    private RecorderState recorderState;

    private TextView recTimeText;
    private TextView replayTimeText;
    private ImageButton startButton;
    private ImageButton stopButton;
    private ImageButton pauseButton;
    private ImageButton playButton;
    private ImageButton deleteButton;

    private FrameLayout recordingLayout; // include pause and stop button
    private FrameLayout stopLayout; // include play and delete button

    /**
     * One handler serves both the recording count-up and the playback countdown, using message
     * what 0.
     */
    private TimerHandler timerHandler = new TimerHandler();

    /**
     * Callbacks fired by the panel's buttons. The start button goes to checkPermission, which is
     * expected to call startRecording back.
     */
    public interface OnAudioRecordEventListener {
        public void onStartRecord(View v);

        public void onStopRecord(View v);

        public void onPlayRecord(View v);

        public void onDeleteRecord(View v);

        public void onPauseRecord(View v);

        public void onResumeRecord(View v);

        public void checkPermission(View v);
    }

    private OnAudioRecordEventListener eventListener;

    public void setOnEventListener(OnAudioRecordEventListener l) {
        eventListener = l;
    }

    public RecorderState getRecordState() {
        return recorderState;
    }

    public AudioRecorderPanel(Context context) {
        super(context);
    }

    public AudioRecorderPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioRecorderPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returning to REC_DONE also ends the countdown at its next tick. With null text, the replay
     * time shows the recorded length again, for example "01:05".
     */
    public void setPlayDone(String durationText) {
        recorderState = RecorderState.REC_DONE;
        if (durationText == null) {
            replayTimeText.setText(recTimeText.getText());
        } else {
            replayTimeText.setText(durationText);
        }
    }

    /**
     * Splits seconds into minutes and seconds: 125 gives 2 and 5, which displays as "02:05". Only
     * REC_DONE is acted on. The tags hold the duration so that a later play counts down from it.
     */
    public void initRecState(RecorderState state, int duration) {
        int minute = duration / 60;
        int second = duration - minute * 60;
        String strTime = String.format("%1$02d:%2$02d", minute, second);
        if (state == RecorderState.REC_DONE) {
            showRecordDone();
            recTimeText.setText(strTime);
            recTimeText.setTag(duration);

            replayTimeText.setText(strTime);
            replayTimeText.setTag(duration);
        }
    }

    /**
     * The state change to REC_DONE stops any running recording tick chain at its next run.
     */
    private void showRecordDone() {
        recorderState = RecorderState.REC_DONE;
        replayTimeText.setText(recTimeText.getText());
        if (stopLayout != null)
            stopLayout.setVisibility(VISIBLE);
        if (recordingLayout != null)
            recordingLayout.setVisibility(GONE);
        startButton.setVisibility(GONE);
    }

    /**
     * The two sub-layouts are optional and start hidden. The pause button is disabled, and the
     * start button must exist because it is used without a check.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        startButton = (ImageButton) findViewById(R.id.btn_start_rec);
        startButton.setOnClickListener(this);

        recordingLayout = (FrameLayout) findViewById(R.id.fl_rec_recording);
        if (recordingLayout != null) {
            recordingLayout.setVisibility(GONE);
            pauseButton = (ImageButton) recordingLayout.findViewById(R.id.btn_pause_rec);
            pauseButton.setOnClickListener(this);
            pauseButton.setEnabled(false);

            stopButton = (ImageButton) recordingLayout.findViewById(R.id.btn_stop_rec);
            stopButton.setOnClickListener(this);
            recTimeText = (TextView) recordingLayout.findViewById(R.id.tv_rec_time);
        }

        stopLayout = (FrameLayout) findViewById(R.id.fl_rec_stop);
        if (stopLayout != null) {
            stopLayout.setVisibility(GONE);
            playButton = (ImageButton) stopLayout.findViewById(R.id.btn_play_rec);
            playButton.setOnClickListener(this);
            deleteButton = (ImageButton) stopLayout.findViewById(R.id.btn_delete_rec);
            deleteButton.setOnClickListener(this);
            replayTimeText = (TextView) stopLayout.findViewById(R.id.tv_replay_time);
        }
    }

    private boolean isPlaying() {
        return recorderState == RecorderState.REC_PLAYING;
    }

    /**
     * The view can be null when the fragment calls this. The tag is reset to 0 and the first tick
     * comes after 1 s, showing 00:01. The state is set right after the delayed send, so that first
     * tick sees REC_IN_PROGRESS.
     */
    public void startRecording(View v) {
        if (recordingLayout != null)
            recordingLayout.setVisibility(VISIBLE);
        startButton.setVisibility(GONE);

        if (eventListener != null) {
            eventListener.onStartRecord(v);
        }

        recTimeText.setTag(0);
        recTimeText.setText("00:00");
        timerHandler.startTimer(1000); // 1s
        recorderState = RecorderState.REC_IN_PROGRESS;
    }

    private void onPauseClick(View v) {
    }

    private void onStopClick(View v) {
        showRecordDone();
        if (eventListener != null) {
            eventListener.onStopRecord(v);
        }
    }

    /**
     * Ignored while already playing. The recorded seconds are negated into the replay tag, so 65
     * becomes -65, and the zero-delay start shows "-01:05" at once before the listener begins
     * audio.
     */
    private void onPlayClick(View v) {
        if (isPlaying())
            return;

        recorderState = RecorderState.REC_PLAYING;

        Integer second = (Integer) recTimeText.getTag();
        if (second == null)
            second = 0;
        second = -second;

        replayTimeText.setTag(second);

        timerHandler.startTimer(0);
        if (eventListener != null) {
            eventListener.onPlayRecord(v);
        }
    }

    /**
     * Ignored during playback. Both layouts are hidden and the start button is shown before the
     * listener deletes the file.
     */
    private void onDeleteClick(View v) {
        if (isPlaying())
            return;

        if (stopLayout != null)
            stopLayout.setVisibility(GONE);
        if (recordingLayout != null)
            recordingLayout.setVisibility(GONE);
        startButton.setVisibility(VISIBLE);

        if (eventListener != null) {
            eventListener.onDeleteRecord(v);
        }
    }

    /**
     * Without a listener, the start button does nothing, because recording begins only through
     * checkPermission.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_start_rec) {
            if (eventListener != null) {
                eventListener.checkPermission(v);
            }
        } else if (viewId == R.id.btn_pause_rec) {
            onPauseClick(v);
        } else if (viewId == R.id.btn_stop_rec) {
            onStopClick(v);
        } else if (viewId == R.id.btn_play_rec) {
            onPlayClick(v);
        } else if (viewId == R.id.btn_delete_rec) {
            onDeleteClick(v);
        }
    }

    /**
     * Each tick reschedules itself 1 s later while the state is recording or playing; any other
     * state lets the chain end.
     */
    private class TimerHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (recorderState == RecorderState.REC_IN_PROGRESS) {
                Integer second = (Integer) recTimeText.getTag();
                if (second == null)
                    second = 0;

                // For example, a tag of 59 becomes 60 and displays as "01:00".
                second++;

                int minute = second / 60;
                int remainder = second - minute * 60;
                recTimeText.setText(String.format("%1$02d:%2$02d", minute, remainder));

                recTimeText.setTag(second);

                msg = obtainMessage(0);
                sendMessageDelayed(msg, 1000); // 1s
            } else if (recorderState == RecorderState.REC_PLAYING) {
                // The stored tag is negative, so a tag of -3 displays "-00:03" and is then saved
                // as -2.
                Integer second = (Integer) replayTimeText.getTag();
                second = -second;
                int minute = second / 60;
                int remainder = second - minute * 60;
                replayTimeText.setText(String.format("-%1$02d:%2$02d", minute, remainder));

                second--;

                // The countdown holds at zero if audio runs past the recorded length, and ticks
                // continue until setPlayDone changes the state.
                if (second <= 0)
                    second = 0;

                replayTimeText.setTag(-second);

                msg = obtainMessage(0);
                sendMessageDelayed(msg, 1000); // 1s
            }
        }

        /**
         * A tick still pending from an earlier recording or playback is dropped, so one chain runs.
         */
        public void startTimer(int delay) {
            removeMessages(0);
            Message msg = new Message();
            msg.what = 0;
            sendMessageDelayed(msg, delay);
        }

    }
}
