/*
 * Provides a base fragment for editing an annotation bubble's text style and its attached voice
 * note; subclasses supply the title and the keyboard show and hide reactions. It listens to the
 * recorder panel, the text style panel and a resizing layout. Recording runs through the shared
 * AudioRecorder singleton, whose output path is kept in mAudioFilePath. Playback uses a private
 * MediaPlayer that is replaced on each play and released when playback completes. Style callbacks
 * write into mBubbleTagData and then apply that value to the edit text, while refreshUI pushes the
 * whole model onto both the edit text and the style panel; the four protected view and model
 * fields must be set before any of these run.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.pageview.widget.OutlinedEditText;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.chat.AudioRecorder;
import com.belrazo.binder.ui.pageview.annotation.widget.TextStyleSelectView;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbsVoiceEditFragment extends MXFragment implements MediaPlayer.OnCompletionListener,
        SimpleBarConfigurationFactory, AudioRecorderPanel.OnAudioRecordEventListener,
        ResizeLinearLayout.OnResizeListener, TextStyleSelectView.TextStyleListener {
    private static final Logger logger = LoggerFactory.getLogger(AbsVoiceEditFragment.class);

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_ID_AUDIO = 104;

    /**
     * Style model edited by every text callback and read by refreshUI; it is dereferenced without
     * a null check.
     */
    protected BubbleTagData mBubbleTagData;

    protected AudioRecorderPanel mAudioRecPanel;

    /**
     * Path of the current recording, or null when there is none. It is set in onStartRecord and
     * cleared in onDeleteRecord, and a null value turns initAudioStatus, onPlayRecord and
     * onDeleteRecord into no-ops.
     */
    protected String mAudioFilePath;

    protected OutlinedEditText mEdtText;

    protected TextStyleSelectView mTextPanel;

    /**
     * Null before any recording is loaded and again after a completed playback.
     */
    private MediaPlayer mediaPlayer;

    protected abstract int getTitle();

    protected abstract void onKeyboardShown();

    protected abstract void onKeyBoardHidden();

    /**
     * Puts the panel into its done state for an existing recording. The duration metadata is in
     * milliseconds and is cut down to whole seconds. If that metadata is missing or empty, the
     * panel is left as it is, and any failure is only logged.
     */
    public void initAudioStatus() {
        if (mAudioFilePath == null) {
            return;
        }

        // This player is only created here and is not prepared. onPlayRecord releases it before
        // replacing it with a new one.
        mediaPlayer = new MediaPlayer();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        FileInputStream is = null;
        long duration = 0;
        try {
            is = new FileInputStream(mAudioFilePath);
            // The retriever reads through the stream's descriptor, so the stream is closed only in
            // finally, after extraction has finished.
            retriever.setDataSource(is.getFD());

            String sDuration = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(sDuration)) {
                // For example, "65400" ms becomes 65 s, which the panel shows as 01:05.
                duration = Long.parseLong(sDuration) / 1000;
                mAudioRecPanel.initRecState(AudioRecorderPanel.RecorderState.REC_DONE, (int) duration);
            }
        } catch (Throwable e) {
            logger.error("initAudioStatus", e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
        }
    }

    /**
     * Stops any recording on the shared recorder, then stops, resets and releases the player if
     * one exists.
     */
    protected void releaseAudioPlayer() {
        AudioRecorder.getInstance().stop(false);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
        }
    }

    @Override
    public void onStartRecord(View v) {
        // The folder must be set before createFilePath, and the absolute path is read only after
        // it has been created. If no path results, the method logs the problem and returns without
        // starting the recorder.
        AudioRecorder.getInstance().setRecordPath(ApplicationDelegate.getTempFolder());
        AudioRecorder.getInstance().createFilePath();
        mAudioFilePath = AudioRecorder.getInstance().getRecordAbsPath();
        if (mAudioFilePath == null) {
            logger.error("onStartRecord getRecordAbsPath is null");
            return;
        }

        AudioRecorder.getInstance().start();
    }

    @Override
    public void onStopRecord(View v) {
        AudioRecorder.getInstance().stop(false);
    }

    /**
     * Each play discards the previous player and prepares a new one synchronously on the file's
     * descriptor, with this fragment as its completion listener. Closing the stream in finally
     * after prepare is allowed, because MediaPlayer does not need the descriptor kept open once
     * setDataSource returns. Errors are only printed.
     */
    @Override
    public void onPlayRecord(View v) {
        if (mAudioFilePath == null) {
            return;
        }

        FileInputStream fsVoiceFile = null;
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            fsVoiceFile = new FileInputStream(mAudioFilePath);
            mediaPlayer.setDataSource(fsVoiceFile.getFD());
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fsVoiceFile != null) {
                    fsVoiceFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDeleteRecord(View v) {
        if (mAudioFilePath == null) {
            return;
        }

        File f = new File(mAudioFilePath);
        if (f.exists()) {
            f.delete();
        }

        mAudioFilePath = null;
    }

    /**
     * No action is taken when recording is paused.
     */
    @Override
    public void onPauseRecord(View v) {
    }

    /**
     * No action is taken when recording resumes.
     */
    @Override
    public void onResumeRecord(View v) {
    }

    @Override
    public void checkPermission(View v) {
        // Permission is requested whenever the utility check passes. In every other case
        // recording starts right away.
        if (AndroidUtils.isPermissionDenied(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                logger.info("Request <RECORD_AUDIO> permission");

                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                        REQUEST_ID_AUDIO);
            } else {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                        REQUEST_ID_AUDIO);
            }
        } else {
            // When the permission is already granted, the panel starts recording, which in turn
            // calls onStartRecord.
            mAudioRecPanel.startRecording(null);
        }
    }

    /**
     * Only the audio request code is handled. A grant in the first slot starts recording, while a
     * denial or an empty result, such as a cancelled dialog, is only logged and leaves the panel
     * idle.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_AUDIO: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mAudioRecPanel.startRecording(null);
                } else {
                    logger.warn("Permission RECORD_AUDIO was not granted.");
                }
            }
        }
    }

    /**
     * Callbacks from a player that has already been replaced are ignored. Nulling the field makes
     * the next play build a fresh player, and passing null makes the panel copy the recorded
     * length back into its replay time.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mediaPlayer != null && mp == mediaPlayer) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;

            mAudioRecPanel.setPlayDone(null);
        }
    }

    /**
     * Message what 1 carries the keyboard state in arg1, with 1 for shown and anything else for
     * hidden. Subclass hooks run from the handler's queue instead of inside the resize callback.
     */
    class UiHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.arg1 == 1) {
                        onKeyboardShown();
                    } else {
                        onKeyBoardHidden();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private UiHandler uiHandler = new UiHandler();

    /**
     * A shrinking height is taken to mean the keyboard appeared: for example, oldh 1200 and h 700
     * gives shown. Equal or growing heights give hidden.
     */
    @Override
    public void OnResize(int w, int h, int oldw, int oldh) {
        boolean show = (oldh > h);
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = show ? 1 : 0;
        uiHandler.sendMessage(msg);
    }

    /**
     * The font name, bold and italic callbacks each update one model field and then rebuild the
     * combined typeface from the model, so the three settings compose.
     */
    @Override
    public void onFont(String fontName) {
        mBubbleTagData.mFontName = fontName;
        mEdtText.setTypeface(mBubbleTagData.getTypeface());
    }

    @Override
    public void onFontBold(boolean isBold) {
        mBubbleTagData.mIsFontBold = isBold;
        mEdtText.setTypeface(mBubbleTagData.getTypeface());
    }

    @Override
    public void onFontItalic(boolean isItalic) {
        mBubbleTagData.mIsFontItalic = isItalic;
        mEdtText.setTypeface(mBubbleTagData.getTypeface());
    }

    @Override
    public void onFontColor(int color) {
        mBubbleTagData.mFontColor = color;
        mEdtText.setFontColor(color);
    }

    @Override
    public void onOutlineColor(int color) {
        mBubbleTagData.mOutlineColor = color;
        mEdtText.setOutlineColor(color);
    }

    @Override
    public void onAlign(String align) {
        mBubbleTagData.mAlign = align;
        applyAlign(align);
    }

    @Override
    public void onTextEditDone() {
        InputMethodManager imm = (InputMethodManager) mEdtText.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEdtText.getWindowToken(), 0);
    }

    /**
     * The size is stepped by 1.0 in the model, then reapplied through updateTextSize.
     */
    @Override
    public void onFontSizeSmaller() {
        mBubbleTagData.mFontSize -= 1.0f;
        updateTextSize();
    }

    @Override
    public void onFontSizeBigger() {
        mBubbleTagData.mFontSize += 1.0f;
        updateTextSize();
    }

    /**
     * Values are compared ignoring case, so "Center" matches. Null or any other value leaves the
     * current gravity unchanged.
     */
    private void applyAlign(String align) {
        if ("center".equalsIgnoreCase(align)) {
            mEdtText.setGravity(Gravity.CENTER);
        } else if ("start".equalsIgnoreCase(align)) {
            mEdtText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        } else if ("end".equalsIgnoreCase(align)) {
            mEdtText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        }
    }

    /**
     * setTextSize(float) takes sp, so dividing by scaledDensity means the model holds pixels. For
     * example, 48 with a scaledDensity of 3 gives 16 sp, which renders as 48 px.
     */
    private void updateTextSize() {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        float scaleDensity = metrics.scaledDensity;

        mEdtText.setTextSize(mBubbleTagData.mFontSize / scaleDensity);
    }

    /**
     * Pushes the full model onto the edit text and the style panel. The nullable colors are
     * skipped when unset, so the views keep whatever color they already had.
     */
    protected void refreshUI() {
        updateTextSize();
        if (mBubbleTagData.mFontColor != null) {
            mEdtText.setFontColor(mBubbleTagData.mFontColor);
            mTextPanel.setFontColor(mBubbleTagData.mFontColor);
        }

        if (mBubbleTagData.mOutlineColor != null) {
            mEdtText.setOutlineColor(mBubbleTagData.mOutlineColor);
        }
        mEdtText.setTypeface(mBubbleTagData.getTypeface());
        mEdtText.setStrokeWidth(mBubbleTagData.mStrokeWidth);
        applyAlign(mBubbleTagData.mAlign);

        mTextPanel.setBold(mBubbleTagData.mIsFontBold);
        mTextPanel.setItalic(mBubbleTagData.mIsFontItalic);
        mTextPanel.setAlign(mBubbleTagData.mAlign);

        if (mBubbleTagData.mOutlineColor != null) {
            mTextPanel.setOutlineColor(mBubbleTagData.mOutlineColor);
        }

        mTextPanel.setFontName(mBubbleTagData.mFontName);
    }

    /**
     * Defers to setActionBar so that subclasses can override the bar setup.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                setActionBar(actionbar);
            }
        };
    }

    protected void setActionBar(ActionBarView actionbar) {
        actionbar.setTitle(getTitle());
        actionbar.showLeftButtonAsNormal(R.string.Cancel);
        actionbar.showRightButtonAsBold(R.string.Done);
    }
}
