/*
 * Topic-entry step of creating a binder: it shows a text field with the soft keyboard raised, plus
 * Back and Next in the bar. A presenter turns Back into back() and Next into showPreview().
 * showPreview writes the typed topic into this fragment's own arguments and opens ReviewFragment
 * with that same bundle, so every argument that arrived here travels on.
 */
package com.belrazo.binder.ui.timeline.create;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

public class CreateBinderFragment extends MvpFragment<CreateBinderPresenter> implements View.OnClickListener, SimpleBarConfigurationFactory, CreateBinderView {
    /**
     * Public and static but not final, so any code can reassign this tag.
     */
    public static String TAG = "create_binder_fragment";
    private EditText topicInput;
    private ImageButton coverPlaceholderButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_create_binder, container, false);
        return mRootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_left_text == id) {
            // The bar's Back button runs through the presenter to back(), and Next runs through it
            // to showPreview().
            mPresenter.onPrev();
        } else if (R.id.btn_right_text == id) {
            mPresenter.onNext();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new presenter is built every time the view is created; it is initialized with null,
        // since its data type is Void, and then attached to this view.
        mPresenter = new CreateBinderPresenterImpl();
        mPresenter.initialize(null);
        mPresenter.onViewCreate(this);

        topicInput = (EditText) view.findViewById(R.id.et_topic);
        // post() defers showing the keyboard until the current UI message has finished, when the
        // field is attached to the window.
        topicInput.post(new Runnable() {
            @Override
            public void run() {
                if (topicInput != null) {
                    AndroidUtils.showSoftKeyboard(getActivity(), topicInput);
                }
            }
        });

        coverPlaceholderButton = (ImageButton) view.findViewById(R.id.btn_cover_placeholder);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Binder_Topic);
                actionbar.showDefaultBackButton(R.string.Back);
                actionbar.showRightButtonAsBold(R.string.Next);
            }
        };
    }

    @Override
    public void back() {
        // Uses the activity's own back handling, so the Back button behaves like the system Back
        // key.
        getActivity().onBackPressed();
    }

    @Override
    public void showPreview() {
        Bundle args = getArguments();
        // Stores the topic as it is when Next is pressed, which may be empty, under initial_topic
        // in the bundle this fragment was created with.
        args.putString("initial_topic", topicInput.getText().toString());
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), ReviewFragment.class, args);
    }
}
