/*
 * Edits a bubble tag annotation, either text or voice, and returns it to the host activity.
 * onCreate reads the incoming BubbleTagData, and onViewCreated builds a pager of five style pages,
 * each a MXBubbleTypeFragment whose image comes from VOICE_TAG_RES_ARRAY or TEXT_TAG_RES_ARRAY by
 * style index and direction. The direction buttons rewrite isLeft on every adapter item and notify
 * the adapter, which rebuilds only the pages whose direction changed. Confirming builds a new
 * BubbleTagData from the page on screen, the direction, the text or audio path and the original
 * font settings, sets it as the activity result and finishes the activity.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.pageview.widget.OutlinedEditText;
import com.belrazo.binder.ui.pageview.annotation.widget.TextStyleSelectView;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TagsEditFragment extends AbsVoiceEditFragment implements View.OnClickListener {
    private static Logger logger = LoggerFactory.getLogger(TagsEditFragment.class);

    private ResizeLinearLayout rootLayout;
    private FrameLayout bubbleTypesLayout;
    private ViewPager viewPager;
    private BubbleTypesPagerAdapter pagerAdapter;
    /**
     * Fixed in onCreate from the arguments; it picks the title, which drawable table is used and
     * whether the recorder or the text box is shown.
     */
    private boolean isVoiceTag = false;//default: text tag
    /**
     * Style column (0 to 4) in the resource tables; it is only used to choose the first page
     * shown, and confirmEdit reads the style from the visible page instead.
     */
    private int resIndex = 0;//selected tag's resource index
    /**
     * True selects row 1 of the resource tables and false selects row 0; updateDirection keeps it
     * equal to the opposite of every item's isLeft.
     */
    private boolean isFlip = false;//selected tag's direction
    private String textString;// selected text tag's text string
    private ImageButton leftButton;
    private ImageButton rightButton;

    private View rootView;
    /**
     * Row 0 and row 1 are the two bubble directions, and each row has five style columns in the
     * same order as the pager items 0 to 4; TEXT_TAG_RES_ARRAY below uses the same layout.
     */
    public static final int[][] VOICE_TAG_RES_ARRAY = {
            {R.drawable.voice_tag_voice, R.drawable.good_tag_voice, R.drawable.warning_tag_voice, R.drawable.question_tag_voice, R.drawable.like_tag_voice},
            {R.drawable.voice_tag_voice_right, R.drawable.good_tag_voice_right, R.drawable.warning_tag_voice_right, R.drawable.question_tag_voice_right, R.drawable.like_tag_voice_right}
    };

    public static final int[][] TEXT_TAG_RES_ARRAY = {
            {R.drawable.text_tag_text, R.drawable.good_tag_text, R.drawable.warning_tag_text, R.drawable.question_tag_text, R.drawable.like_tag_text},
            {R.drawable.text_tag_text_right, R.drawable.good_tag_text_right, R.drawable.warning_tag_text_right, R.drawable.question_tag_text_right, R.drawable.like_tag_text_right}
    };

    @Override
    protected int getTitle() {
        if (!isVoiceTag) {
            return R.string.Text_Tag;
        } else {
            return R.string.Voice_Tag;
        }
    }

    /**
     * While the soft keyboard is up, the text style panel takes the place of the bubble style
     * strip, and onKeyBoardHidden swaps them back.
     */
    @Override
    protected void onKeyboardShown() {
        mTextPanel.setVisibility(View.VISIBLE);
        if (bubbleTypesLayout != null)
            bubbleTypesLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onKeyBoardHidden() {
        mTextPanel.setVisibility(View.GONE);
        if (bubbleTypesLayout != null)
            bubbleTypesLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Without arguments every field keeps its default, so the screen opens as a new text tag with
     * style 0, and only one of the audio path or the text is copied, depending on the tag kind.
     */
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        if (getArguments() != null) {
            mBubbleTagData = (BubbleTagData) getArguments().getParcelable("BubbleTagData");
            isVoiceTag = mBubbleTagData.mIsVoice;
            resIndex = mBubbleTagData.mResIndex;
            isFlip = mBubbleTagData.mIsFlip;

            if (isVoiceTag) {
                mAudioFilePath = mBubbleTagData.mVoicePath;
            } else {
                textString = mBubbleTagData.mTextString;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tag_edit, container, false);

        rootLayout = (ResizeLinearLayout) rootView.findViewById(R.id.rll_root);
        if (rootLayout != null) {
            // Resize events of the root layout are passed to this fragment.
            rootLayout.setOnResizeListener(this);
        }
        bubbleTypesLayout = (FrameLayout) rootView.findViewById(R.id.fl_bubble_types);

        mAudioRecPanel = (AudioRecorderPanel) rootView.findViewById(R.id.audio_rec_panel);
        if (mAudioRecPanel != null) {
            mAudioRecPanel.setOnEventListener(this);
            mAudioRecPanel.setVisibility(isVoiceTag ? View.VISIBLE : View.GONE);
        }

        viewPager = (ViewPager) rootView.findViewById(R.id.pager);

        mEdtText = (OutlinedEditText) rootView.findViewById(R.id.edt_tag_text);
        if (mEdtText != null) {
            if (isVoiceTag) {
                mEdtText.setVisibility(View.GONE);
            }
        }

        mTextPanel = (TextStyleSelectView) rootView.findViewById(R.id.textPanel);
        mTextPanel.setListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        leftButton = (ImageButton) view.findViewById(R.id.btn_left);
        if (leftButton != null) {
            leftButton.setOnClickListener(this);
            leftButton.setSelected(true);
        }
        rightButton = (ImageButton) view.findViewById(R.id.btn_right);
        if (rightButton != null) {
            rightButton.setOnClickListener(this);
        }
        // Five items, one per column of the resource tables; each starts with isLeft false, and
        // updateDirection below sets the real direction before the first layout.
        ArrayList<BubbleTypeItem> items = new ArrayList<>();
        items.add(new BubbleTypeItem(0, false));
        items.add(new BubbleTypeItem(1, false));
        items.add(new BubbleTypeItem(2, false));
        items.add(new BubbleTypeItem(3, false));
        items.add(new BubbleTypeItem(4, false));
        pagerAdapter = new BubbleTypesPagerAdapter(getFragmentManager());
        pagerAdapter.setItems(items);
        viewPager.setAdapter(pagerAdapter);
        // Opens the pager on the style the tag already had.
        viewPager.setCurrentItem(resIndex);

        // isFlip true calls selectLeftButton, which passes false to updateDirection and so sets
        // isFlip back to true; the call keeps the flag as it was but syncs the buttons and every
        // item's direction.
        if (isFlip) {
            selectLeftButton();
        } else {
            selectRightButton();
        }

        if (isVoiceTag) {
            initAudioStatus();
        } else {
            if (textString != null) {
                mEdtText.setText(textString);
            }
        }
        refreshUI();
    }

    /**
     * Focuses the text box and shows the keyboard 500 ms later, since showing it at once during
     * resume may not take effect.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mEdtText != null) {
            mEdtText.requestFocus();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    // The fragment may have been detached during the delay, and getActivity then
                    // returns null.
                    if (activity == null) {
                        return;
                    }
                    InputMethodManager keyboard = (InputMethodManager)
                            activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(mEdtText, 0);
                }
            }, 500);
        }
    }

    /**
     * The pair btn_left_text and btn_right_text cancels or confirms; btn_left and btn_right change
     * the bubble direction.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            cancelEdit();
        } else if (id == R.id.btn_right_text) {
            confirmEdit();
        } else if (id == R.id.btn_left) {
            selectRightButton();
        } else if (id == R.id.btn_right) {
            selectLeftButton();

        }
    }

    private void cancelEdit() {
        dismiss();
        releaseAudioPlayer();
    }

    private void confirmEdit() {
        // A voice tag with no recording yet is not saved; the screen stays open.
        if (isVoiceTag && mAudioFilePath == null) {
            logger.warn("onTextEditDone, don't have voice");
            return;
        }

        releaseAudioPlayer();

        BubbleTagData data = new BubbleTagData(false);
        // The style comes from the page the pager reports as primary, so a swipe after opening
        // changes the saved style.
        MXBubbleTypeFragment item = (MXBubbleTypeFragment) pagerAdapter.getPrimaryItem();
        int typeIndex = item.getTypeIndex();

        data.mIsFlip = isFlip;
        data.mIsVoice = isVoiceTag;
        data.mResIndex = typeIndex;
        // Font styling is copied unchanged from the incoming tag data, which confirmEdit expects
        // to be set.
        data.mIsFontBold = mBubbleTagData.mIsFontBold;
        data.mIsFontItalic = mBubbleTagData.mIsFontItalic;
        data.mFontSize = mBubbleTagData.mFontSize;
        data.mFontColor = mBubbleTagData.mFontColor;
        data.mOutlineColor = mBubbleTagData.mOutlineColor;
        data.mFontName = mBubbleTagData.mFontName;
        data.mAlign = mBubbleTagData.mAlign;
        if (!isVoiceTag) {
            data.mTextString = mEdtText.getText().toString();
            // Example: a text tag with isFlip false and typeIndex 2 gets TEXT_TAG_RES_ARRAY[0][2],
            // the warning_tag_text drawable.
            int[] filp = TEXT_TAG_RES_ARRAY[isFlip ? 1 : 0];
            data.mResId = filp[typeIndex];
        } else {
            int[] filp = VOICE_TAG_RES_ARRAY[isFlip ? 1 : 0];
            data.mResId = filp[typeIndex];
            data.mVoicePath = mAudioFilePath;
        }
        Intent i = new Intent();
        i.putExtra("BubbleTagData", data);
        // The caller reads the result from the "BubbleTagData" extra, the same key that onCreate
        // reads from the arguments.
        getActivity().setResult(Activity.RESULT_OK, i);

        dismiss();
    }

    protected void dismiss() {
        getActivity().finish();
    }

    private class BubbleTypeItem {
        public int index;
        public boolean isLeft;

        public BubbleTypeItem(int index, boolean isLeft) {
            this.index = index;
            this.isLeft = isLeft;
        }
    }

    /**
     * Pages are built from the item list, and the page the pager marks as primary is remembered so
     * confirmEdit can read its style.
     */
    public class BubbleTypesPagerAdapter extends FragmentStatePagerAdapter {
        List<BubbleTypeItem> items = null;
        Fragment primaryItem;

        public BubbleTypesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setItems(List<BubbleTypeItem> items) {
            this.items = items;
        }

        public void updateItems() {
            notifyDataSetChanged();
        }

        public List<BubbleTypeItem> getItems() {
            return items;
        }

        @Override
        public Fragment getItem(int position) {
            BubbleTypeItem item = items.get(position);
            MXBubbleTypeFragment fragment = newFragment(item.index, item.isLeft, isVoiceTag);
            return fragment;
        }

        /**
         * Called after notifyDataSetChanged; POSITION_NONE makes the pager drop and rebuild a
         * page. A page is looked up by its own type index, so only pages whose direction differs
         * from their item's isLeft are recreated, with the new direction.
         */
        @Override
        public int getItemPosition(Object object) {
            if (items == null) {
                return POSITION_NONE;
            }

            MXBubbleTypeFragment f = (MXBubbleTypeFragment) object;
            BubbleTypeItem curItem = items.get(f.getTypeIndex());
            if (f.isLeft() != curItem.isLeft) {
                return POSITION_NONE;
            }
            return POSITION_UNCHANGED;
        }

        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        /**
         * Holds whatever fragment the pager reports as current, and getPrimaryItem returns it to
         * confirmEdit.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            primaryItem = (Fragment) object;
        }

        public Fragment getPrimaryItem() {
            return primaryItem;
        }

        /**
         * Style, direction and tag kind go into the fragment's arguments under the keys that
         * MXBubbleTypeFragment.loadArguments reads.
         */
        public MXBubbleTypeFragment newFragment(int index, boolean isLeft, boolean isVoiceTag) {
            logger.debug("newInstance mIndex=" + index + " mIsLeft=" + isLeft);
            MXBubbleTypeFragment f = new MXBubbleTypeFragment();
            Bundle args = new Bundle();
            args.putBoolean("BUBBLE_TYPE_IS_LEFT", isLeft);
            args.putInt("BUBBLE_TYPE_INDEX", index);
            args.putBoolean("FRAGMENT_TYPE", isVoiceTag);
            f.setArguments(args);
            return f;
        }
    }

    /**
     * One pager page: a bare ImageView showing a single bubble drawable, set from its arguments
     * once its view exists.
     */
    public static class MXBubbleTypeFragment extends Fragment {

        private int typeIndex;
        private boolean leftDirection;
        private boolean isVoiceTag;
        private ImageView imageView = null;

        public boolean isLeft() {
            return leftDirection;
        }

        public int getTypeIndex() {
            return typeIndex;
        }

        private void loadArguments() {
            Bundle args = getArguments();
            if (args == null)
                return;
            typeIndex = args.getInt("BUBBLE_TYPE_INDEX");
            leftDirection = args.getBoolean("BUBBLE_TYPE_IS_LEFT");
            isVoiceTag = args.getBoolean("FRAGMENT_TYPE");
        }

        /**
         * Direction index is 0 for left and 1 for right; the voice table is read first and
         * replaced by the text table for a text tag. Example: style 4, right, voice gives
         * VOICE_TAG_RES_ARRAY[1][4], like_tag_voice_right.
         */
        private void updateImage(int bubbleTypeIndex, boolean isLeft) {
            int directionIndex = isLeft ? 0 : 1;
            int[] filp = VOICE_TAG_RES_ARRAY[directionIndex];

            int resId = filp[bubbleTypeIndex];
            if (!isVoiceTag) {
                filp = TEXT_TAG_RES_ARRAY[directionIndex];
                resId = filp[bubbleTypeIndex];
            }
            imageView.setImageResource(resId);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            imageView = new ImageView(getActivity());
            return imageView;
        }

        @Override
        public void onViewCreated(View rootView, Bundle savedInstanceState) {
            super.onViewCreated(rootView, savedInstanceState);
            if (imageView != null) {
                loadArguments();
                updateImage(typeIndex, leftDirection);
            }
        }
    }

    private void selectRightButton() {
        leftButton.setSelected(false);
        rightButton.setSelected(true);
        updateDirection(true);
    }

    private void selectLeftButton() {
        leftButton.setSelected(true);
        rightButton.setSelected(false);
        updateDirection(false);
    }

    /**
     * Does nothing before the adapter has items; otherwise it sets isFlip, then the direction of
     * every item, then notifies the adapter so getItemPosition rebuilds the changed pages.
     */
    private void updateDirection(boolean isLeft) {
        if (pagerAdapter.getItems() == null)
            return;

        isFlip = !isLeft;
        for (BubbleTypeItem item : pagerAdapter.getItems()) {
            item.isLeft = isLeft;
        }
        pagerAdapter.updateItems();
    }
}
