/*
 * Shows a picker of five text tags, five voice tags and six speech bubble styles for a
 * BubbleTagData passed under "BubbleTagData". A pick writes the voice flag, drawable and style
 * index onto that object. It then opens the matching editor in a new activity and finishes this
 * one: TagsEditFragment for either kind of tag, BubblesEditFragment for bubbles. The editor is
 * started with FLAG_ACTIVITY_FORWARD_RESULT, so its result goes to whoever started this picker.
 * The action bar shows only a right Cancel button.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

public class BubblesFragment extends Fragment implements View.OnClickListener, SimpleBarConfigurationFactory {

    private View rootView;
    /**
     * Read from the arguments in onCreate; onSelected modifies it in place before passing it on to
     * the editor.
     */
    private BubbleTagData bubbleTagData;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        bubbleTagData = getArguments().getParcelable("BubbleTagData");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bubble, container, false);
        rootView.findViewById(R.id.imgb_text_tag_text).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_good_tag_text).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_warning_tag_text).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_question_tag_text).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_like_tag_text).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_voice_tag_voice).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_good_tag_voice).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_warning_tag_voice).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_questions_tag_voice).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_like_tag_voice).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_bubble1).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_bubble2).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_bubble3).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_bubble4).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_bubble5).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_bubble6).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The first button of each group keeps index 0. For example, imgb_warning_tag_voice sets
        // 2, so onSelected receives VOICE_TAG_RES_ARRAY[0][2] with isVoice true.
        int resIndex = 0;
        if (id == R.id.btn_right_text) {
            dismiss();
        } else if (id == R.id.imgb_text_tag_text || id == R.id.imgb_good_tag_text
                || id == R.id.imgb_like_tag_text || id == R.id.imgb_warning_tag_text
                || id == R.id.imgb_question_tag_text) {
            if (id == R.id.imgb_good_tag_text) {
                resIndex = 1;
            } else if (id == R.id.imgb_warning_tag_text) {
                resIndex = 2;
            } else if (id == R.id.imgb_question_tag_text) {
                resIndex = 3;
            } else if (id == R.id.imgb_like_tag_text) {
                resIndex = 4;
            }
            // The editor class name serves both as the fragment to show and as its tag.
            onSelected(false, false, TagsEditFragment.TEXT_TAG_RES_ARRAY[0][resIndex], resIndex, TagsEditFragment.class.getName());
        } else if (id == R.id.imgb_voice_tag_voice || id == R.id.imgb_good_tag_voice
                || id == R.id.imgb_like_tag_voice || id == R.id.imgb_warning_tag_voice
                || id == R.id.imgb_questions_tag_voice) {
            if (id == R.id.imgb_good_tag_voice) {
                resIndex = 1;
            } else if (id == R.id.imgb_warning_tag_voice) {
                resIndex = 2;
            } else if (id == R.id.imgb_questions_tag_voice) {
                resIndex = 3;
            } else if (id == R.id.imgb_like_tag_voice) {
                resIndex = 4;
            }
            onSelected(false, true, TagsEditFragment.VOICE_TAG_RES_ARRAY[0][resIndex], resIndex, TagsEditFragment.class.getName());
        } else if (id == R.id.imgb_bubble1 || id == R.id.imgb_bubble2 || id == R.id.imgb_bubble3
                || id == R.id.imgb_bubble4 || id == R.id.imgb_bubble5 || id == R.id.imgb_bubble6) {
            if (id == R.id.imgb_bubble2) {
                resIndex = 1;
            } else if (id == R.id.imgb_bubble3) {
                resIndex = 2;
            } else if (id == R.id.imgb_bubble4) {
                resIndex = 3;
            } else if (id == R.id.imgb_bubble5) {
                resIndex = 4;
            } else if (id == R.id.imgb_bubble6) {
                resIndex = 5;
            }
            // Bubbles always pass the no-audio drawable here; BubblesEditFragment chooses the
            // audio row itself when it returns its result.
            onSelected(true, false, BubblesEditFragment.VOICE_BUBBLE_IMAGE_ARRAY[0][resIndex], resIndex, BubblesEditFragment.class.getName());
        }
        // Every path ends by finishing the activity, including a click that matches no branch.
        dismiss();
    }

    protected void dismiss() {
        getActivity().finish();
    }

    protected void onSelected(boolean isBubble, boolean isVoice, int resId, int resIndex, String fragmentName) {
        // The object from the arguments is changed directly, so its other fields, such as text,
        // fonts and voice path, reach the editor unchanged.
        bubbleTagData.mIsVoice = isVoice;
        bubbleTagData.mResId = resId;
        bubbleTagData.mResIndex = resIndex;
        Bundle bundle = new Bundle();
        bundle.putParcelable("BubbleTagData", bubbleTagData);
        // FLAG_ACTIVITY_FORWARD_RESULT hands this activity's result target to the new activity.
        // That is why finishing straight afterwards loses nothing: the editor's RESULT_OK goes to
        // the original caller.
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                fragmentName, bundle, fragmentName, false,
                Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == getTargetRequestCode()) {
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isInRootView) {

        // A new configuration is built on each call and does the same thing whatever isInRootView
        // holds.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView abv) {
                setActionBar(abv);
            }
        };
    }

    /**
     * Sets the title and a right button labelled Cancel, and hides the left button.
     */
    protected void setActionBar(final ActionBarView abv) {
        abv.setTitle(R.string.Bubbles_and_Tags);
        abv.showRightButtonAsNormal(R.string.Cancel);
        abv.hideLeftButton();
    }
}
