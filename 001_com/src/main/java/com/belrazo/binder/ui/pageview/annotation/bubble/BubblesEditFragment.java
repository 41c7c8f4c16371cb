/*
 * Edits a speech bubble annotation. The BubbleTagData passed in the arguments under
 * "BubbleTagData" supplies the starting text, bubble style index and recorded voice path. Voice
 * recording and playback come from the inherited audio panel. Keyboard callbacks, driven by the
 * resize-aware root layout, switch between the text style panel and the voice area. Confirming
 * packs a new BubbleTagData into the activity result and finishes the host activity.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.pageview.widget.OutlinedEditText;
import com.belrazo.binder.ui.pageview.annotation.widget.TextStyleSelectView;

public class BubblesEditFragment extends AbsVoiceEditFragment implements View.OnClickListener {

    private ImageButton leftButton;
    private ImageButton rightButton;

    /**
     * Rows are chosen by whether the bubble carries audio (row 0 without, row 1 with), and columns
     * by the style index 0 to 5. Both rows must keep the same length and order so that one index
     * picks the matching style in either row.
     */
    public static final int[][] VOICE_BUBBLE_IMAGE_ARRAY = new int[][]{{
            R.drawable.speech_bubble_1_noaudio,
            R.drawable.speech_bubble_2_noaudio,
            R.drawable.speech_bubble_3_noaudio,
            R.drawable.speech_bubble_4_noaudio,
            R.drawable.speech_bubble_5_noaudio,
            R.drawable.speech_bubble_6_noaudio,
    }, {
            R.drawable.speech_bubble_1,
            R.drawable.speech_bubble_2,
            R.drawable.speech_bubble_3,
            R.drawable.speech_bubble_4,
            R.drawable.speech_bubble_5,
            R.drawable.speech_bubble_6,
    }};

    private FrameLayout voiceTextLayout;

    /**
     * Column into VOICE_BUBBLE_IMAGE_ARRAY, copied from the incoming data and read again when the
     * result is built.
     */
    private int resIndex = 0;
    private String textString = "";
    private View rootView;
    private ResizeLinearLayout rootLayout;

    @Override
    protected int getTitle() {
        return R.string.Speech_Bubble;
    }

    @Override
    protected void onKeyboardShown() {
        // While the keyboard is up, the text style panel takes the place of the voice area;
        // onKeyBoardHidden swaps them back.
        mTextPanel.setVisibility(View.VISIBLE);
        if (voiceTextLayout != null)
            voiceTextLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onKeyBoardHidden() {
        mTextPanel.setVisibility(View.GONE);
        if (voiceTextLayout != null)
            voiceTextLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Both view methods below dereference mBubbleTagData, so this fragment relies on the
        // "BubbleTagData" argument being present.
        if (getArguments() != null) {
            mBubbleTagData = getArguments().getParcelable("BubbleTagData");
            resIndex = mBubbleTagData.mResIndex;
            textString = mBubbleTagData.mTextString;
            mAudioFilePath = mBubbleTagData.mVoicePath;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bubble_edit, container, false);
        rootLayout = rootView.findViewById(R.id.rll_root);
        if (rootLayout != null) {
            // Registering this fragment lets the layout's size changes drive onKeyboardShown and
            // onKeyBoardHidden.
            rootLayout.setOnResizeListener(this);
        }
        voiceTextLayout = rootView.findViewById(R.id.fl_voice_text);
        mEdtText = rootView.findViewById(R.id.edt_bubble_text);
        mAudioRecPanel = rootView.findViewById(R.id.audio_rec_panel);
        if (mAudioRecPanel != null) {
            mAudioRecPanel.setOnEventListener(this);
            mAudioRecPanel.setVisibility(View.VISIBLE);
        }
        mEdtText.setText(mBubbleTagData.mTextString);
        // A non-null path means a recording already exists, so the audio state is set up from it;
        // onViewCreated repeats the same check.
        if (mAudioFilePath != null) {
            initAudioStatus();
        }
        mTextPanel = rootView.findViewById(R.id.textPanel);
        mTextPanel.setListener(this);
        refreshUI();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        leftButton = view.findViewById(R.id.btn_left);
        if (leftButton != null) {
            leftButton.setOnClickListener(this);
            leftButton.setSelected(true);
        }
        rightButton = view.findViewById(R.id.btn_right);
        if (rightButton != null) {
            rightButton.setOnClickListener(this);
        }
        if (mAudioFilePath != null) {
            initAudioStatus();
        }
        if (!TextUtils.isEmpty(mBubbleTagData.mTextString)) {
            mEdtText.setText(mBubbleTagData.mTextString);
        }
        // The edit box always uses the no-audio row for its background; the row used in the result
        // is chosen in confirmEdit.
        mEdtText.setBackgroundResource(VOICE_BUBBLE_IMAGE_ARRAY[0][mBubbleTagData.mResIndex]);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mEdtText != null) {
            mEdtText.requestFocus();
            // The keyboard is requested after 500 ms rather than at once. The activity is
            // rechecked inside the callback because the fragment may have been detached by then.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        InputMethodManager _keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        _keyboard.showSoftInput(mEdtText, 0);
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            updateTextSize();
        } else if (id == R.id.btn_right_text) {
            confirmEdit();
        }
    }

    /**
     * Leaves without setting a result: it releases the player and finishes the activity, so the
     * caller gets no RESULT_OK.
     */
    private void updateTextSize() {
        releaseAudioPlayer();
        dismiss();
    }

    /**
     * Builds a fresh object so the incoming one stays intact for checkDataChangedWithOldData.
     * Example: with resIndex 2 and a recorded file, mIsVoice is true and mResId is
     * speech_bubble_3; without a file it is speech_bubble_3_noaudio.
     */
    private void confirmEdit() {
        releaseAudioPlayer();

        BubbleTagData newData = new BubbleTagData(true);
        newData.mVoicePath = mAudioFilePath;
        newData.mIsVoice = mAudioFilePath != null;
        newData.mTextString = mEdtText.getText().toString();
        newData.mResId = VOICE_BUBBLE_IMAGE_ARRAY[newData.mIsVoice ? 1 : 0][resIndex];

        // Font, colour and alignment values are taken from mBubbleTagData as it stands now, not
        // read back from the views.
        newData.mIsFontBold = mBubbleTagData.mIsFontBold;
        newData.mIsFontItalic = mBubbleTagData.mIsFontItalic;
        newData.mFontSize = mBubbleTagData.mFontSize;
        newData.mFontColor = mBubbleTagData.mFontColor;
        newData.mOutlineColor = mBubbleTagData.mOutlineColor;
        newData.mFontName = mBubbleTagData.mFontName;
        newData.mAlign = mBubbleTagData.mAlign;
        newData.mResIndex = mBubbleTagData.mResIndex;
        newData.checkDataChangedWithOldData(mBubbleTagData);
        Intent data = new Intent();
        // The result is returned under the same "BubbleTagData" key the caller used for the
        // argument.
        data.putExtra("BubbleTagData", newData);
        getActivity().setResult(Activity.RESULT_OK, data);
        dismiss();
    }

    protected void dismiss() {
        getActivity().finish();
    }
}
