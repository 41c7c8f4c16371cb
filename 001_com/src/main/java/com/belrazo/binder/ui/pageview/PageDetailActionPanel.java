/*
 * Page-detail action panel that adds comments, record and more buttons and a recording toolbar
 * with an elapsed-time label to the base panel. Taps reach onClick, which dispatches by view id to
 * private handlers, to base-class actions or to mOnActionPanelEventListener. onRecStarted flips
 * the toolbar to its recording child and starts the chronometer. The stop-clip button then toggles
 * between pause and resume through its tag, and pausedElapsed carries the elapsed time across a
 * pause. onRecStopped restores the normal toolbar and resets the timer.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.Chronometer;

public class PageDetailActionPanel extends AbsActionPanel implements Chronometer.OnChronometerTickListener {

    public static final int REC_STATE_START = 0;
    public static final int REC_STATE_STOP_DOCK = 1;
    public static final int REC_STATE_STOP_NORMAL = 2;

    //view
    private ImageButton commentsButton;
    private TextView commentsCountView;
    private ImageButton recordButton;
    private ImageButton moreButton;
    private ImageButton thumbnailsButton;
    private ImageButton recThumbnailsButton;
    private ImageButton recAnnotationButton;
    private ImageButton stopClipButton;
    private Button recDoneButton;
    private TextView clipDurationView;

    private View commentsContainer;
    private Chronometer chronometer;
    private StringBuilder clipTimeBuilder = new StringBuilder(8);

    /**
     * Holds the chronometer base minus the time at pause, which is zero or negative, so resume can
     * rebuild the base. It is reset to 0 when recording stops.
     */
    private long pausedElapsed;

    public PageDetailActionPanel(Context context) {
        super(context);
    }

    public PageDetailActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageDetailActionPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The comments button and count badge are null-checked, so the layout may omit them. The
        // other views below are dereferenced directly and must exist.
        commentsButton = (ImageButton) super.findViewById(R.id.page_comments);
        if (commentsButton != null) {
            commentsButton.setOnClickListener(this);
        }

        commentsCountView = (TextView) super.findViewById(R.id.tv_comments_count);

        if(commentsCountView != null) {
            // Tints the badge background with the organization branding color.
            commentsCountView.getBackground().setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        }

        commentsContainer = super.findViewById(R.id.comments_container);

        recordButton = (ImageButton) super.findViewById(R.id.page_record);
        recordButton.setOnClickListener(this);

        recDoneButton = (Button) super.findViewById(R.id.page_rec_done);
        recDoneButton.setOnClickListener(this);

        clipDurationView = (TextView) super.findViewById(R.id.tv_clip_duration);

        stopClipButton = (ImageButton) super.findViewById(R.id.btn_stop_clip);
        stopClipButton.setOnClickListener(this);

        // The chronometer comes from a factory, not the layout, and reports each tick back to
        // onChronometerTick.
        chronometer = Chronometer.createInstance();
        chronometer.setOnChronometerTickListener(this);

        moreButton = (ImageButton) super.findViewById(R.id.page_more);
        moreButton.setOnClickListener(this);

        thumbnailsButton = (ImageButton) super.findViewById(R.id.page_thumbnails);
        thumbnailsButton.setOnClickListener(this);

        recThumbnailsButton = (ImageButton) super.findViewById(R.id.page_rec_thumbnails);
        recThumbnailsButton.setOnClickListener(this);

        recAnnotationButton = (ImageButton) super.findViewById(R.id.page_rec_annotation);
        recAnnotationButton.setOnClickListener(this);
    }

    @Override
    public void onChronometerTick(long hours, long minutes, long seconds) {
        // Writes the formatted hours, minutes and seconds from each tick into the duration label.
        if(clipDurationView != null) {
            clipDurationView.setText(AndroidUtils.formatClipTime(hours, minutes, seconds));
        }
    }

    @Override
    public void onClick(View v) {
        // Any id not matched here falls through to super.onClick.
        int vId = v.getId();
        if (vId == R.id.page_comments) {
            onCommentsClick(v);
        } else if (vId == R.id.page_record) {
            onRecordClick(v);
        } else if (vId == R.id.page_more) {
            onMoreClick(v);
        } else if (vId == R.id.more_todo) {
            onTodoClick(v);
        } else if (vId == R.id.more_delete) {
            onDeleteClick(v);
        } else if (vId == R.id.page_thumbnails || vId == R.id.page_rec_thumbnails) {
            super.expandThumbnailsView();
        } else if(vId == R.id.btn_stop_clip) {
            // The tag holds the button's next action: action_resume after a pause, action_pause
            // otherwise. A missing tag is treated as pause.
            String action = (String) v.getTag();
            if("action_resume".equals(action)) {
                resumeRecording();
            } else {
                pauseRecording();
            }
        } else if(vId == R.id.page_rec_done) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onStopRec(v);
            }
        } else if (vId == R.id.page_rec_annotation) {
            super.annotationButtonPressed();
        }else {
            super.onClick(v);
        }
    }

    private void pauseRecording() {
        // For example, base 10000 ms paused at 25000 ms stores -15000, meaning 15 s recorded.
        pausedElapsed = chronometer.getBase() - SystemClock.elapsedRealtime();
        chronometer.stop();
        stopClipButton.setTag("action_resume");
        stopClipButton.setImageResource(R.drawable.start_recording);
        // onRecPaused shows the done button, hides annotation and laser, and notifies the
        // listener.
        onRecPaused();
    }

    private void resumeRecording() {
        // Continuing the example, resuming at 40000 ms sets base 25000, so the timer shows 15 s
        // again and skips the paused span.
        chronometer.setBase(SystemClock.elapsedRealtime() + pausedElapsed);
        chronometer.start();
        stopClipButton.setTag("action_pause");
        stopClipButton.setImageResource(R.drawable.pause_recording);
        onRecResumed();
    }

    private void onDeleteClick(View v) {
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onPageDeleteClick(v);
        }
    }

    private void onTodoClick(View v) {
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onPageTodoClick(v);
        }
    }

    private void onMoreClick(View v) {
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onPageMoreClick(v);
        }
    }

    @Override
    public void onRecStarted() {
        super.onRecStarted();
        if (commentsContainer != null) {
            commentsContainer.setVisibility(View.GONE);
        }
        // mMainToolbar is cast to ViewFlipper: child 1 is shown while recording and child 0 after
        // stop. It is also made visible in case it was hidden.
        if(mMainToolbar != null) {
            ((ViewFlipper) mMainToolbar).setDisplayedChild(1);
            mMainToolbar.setVisibility(View.VISIBLE);
        }
        if(moreButton != null) {
            moreButton.setVisibility(View.GONE);
        }

        if(stopClipButton != null) {
            // Starts in the running state, so the first tap on the stop-clip button pauses.
            stopClipButton.setTag("action_pause");
            stopClipButton.setImageResource(R.drawable.pause_recording);
        }

        // The timer restarts from zero for each new recording.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
    }

    /**
     * Undoes onRecStarted and onRecPaused by restoring the comments, more, annotation and laser
     * controls, hiding done and clearing the duration label.
     */
    @Override
    public void onRecStopped() {
        super.onRecStopped();
        if (commentsContainer != null) {
            commentsContainer.setVisibility(View.VISIBLE);
        }
        if(mMainToolbar != null) {
            ((ViewFlipper) mMainToolbar).setDisplayedChild(0);
        }
        if(recDoneButton != null) {
            recDoneButton.setVisibility(View.GONE);
        }

        if(recAnnotationButton != null) {
            recAnnotationButton.setVisibility(VISIBLE);
        }

        if(mBtnLaserPoint != null) {
            mBtnLaserPoint.setVisibility(View.VISIBLE);
        }

        if(moreButton != null) {
            moreButton.setVisibility(View.VISIBLE);
        }

        if(clipDurationView != null) {
            clipDurationView.setText("");
        }

        // Resetting both the chronometer and pausedElapsed makes the next recording count from
        // zero.
        chronometer.reset();
        pausedElapsed = 0;
    }

    /**
     * Called from pauseRecording after the chronometer stops. The laser pointer is unchecked as
     * well as hidden. onRecResumed does not show the annotation or laser buttons again; only
     * onRecStopped does.
     */
    @Override
    public void onRecPaused() {
        super.onRecPaused();
        if(recDoneButton != null) {
            recDoneButton.setVisibility(View.VISIBLE);
        }
        if(recAnnotationButton != null) {
            recAnnotationButton.setVisibility(View.GONE);
        }
        if(mBtnLaserPoint != null) {
            mBtnLaserPoint.setChecked(false);
            mBtnLaserPoint.setVisibility(View.GONE);
        }
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onPauseRec();
        }
    }

    @Override
    public void onRecResumed() {
        super.onRecResumed();
        if(recDoneButton != null) {
            recDoneButton.setVisibility(View.GONE);
        }
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onResumeRec();
        }
    }

    private void onRecordClick(View v) {
        // Drops pending messages with what 1 from mIdleHandler before forwarding the tap.
        mIdleHandler.removeMessages(1);
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onPageRecordClick(v);
        }
    }

    private void onCommentsClick(View v) {
        // Collapses the panel and resets the thumbnail list before the listener is told.
        this.toggleActionPanelState(false);
        resetThumbnailListView();
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onPageCommentsClick(v);
        }
    }

    public void showRecIndicator(boolean show) {
    }

    /**
     * A count of 0 hides the badge, 1 to 99 shows the number, and above 99 shows "...". For
     * example, 150 shows "..." and 42 shows 42.
     */
    public void setCommentsCount(int count) {
        if (commentsCountView != null) {
            if(count == 0) {
                commentsCountView.setText("");
                commentsCountView.setVisibility(View.GONE);
            } else {
                commentsCountView.setVisibility(View.VISIBLE);
                if (count > 99) {
                    commentsCountView.setText("...");
                } else {
                    commentsCountView.setText(String.valueOf(count));
                }
            }
        }
    }

    public void showPageRecButton(boolean show) {
        if(recordButton != null) {
            recordButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void showPageCommentsButton(boolean show) {
        if(commentsContainer != null) {
            commentsContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showPageAnnotationButton(boolean show, boolean laser) {
        super.showPageAnnotationButton(show, laser);
        // isRecPause comes from the base class, so this agrees with onRecPaused hiding the same
        // button.
        if(recAnnotationButton != null) {
            // Hide annotation button in audio recording state.
            recAnnotationButton.setVisibility(show && !isRecPause() ? View.VISIBLE : View.GONE);
        }
    }

}
