/*
 * Shows a text field for a new category name. When Next is pressed with non-empty text, it passes
 * that name on to a CategoryAddBindersFragment screen. The action bar built in getBarConfiguration
 * offers Cancel and Next, and onClick sends the bar's left and right text buttons to onCancel and
 * onNext. The keyboard is raised for the field as soon as the view exists.
 */
package com.belrazo.binder.ui.shelf;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

public class CreateCategoryFragment extends MXFragment implements View.OnClickListener,
        SimpleBarConfigurationFactory {
    /**
     * Tag that ShelfFragment uses when it opens this screen.
     */
    public static String TAG = "create_category_fragment";
    private EditText topicInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_create_category, container, false);

        return mRootView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (R.id.btn_left_text == id) {
            onCancel();
        } else if (R.id.btn_right_text == id) {
            onNext();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        topicInput = (EditText) view.findViewById(R.id.et_topic);

        // Posting defers the keyboard request until the field's message queue runs it, which is
        // after the view is attached.
        topicInput.post(new Runnable() {
            @Override
            public void run() {
                if (topicInput != null) {
                    AndroidUtils.showSoftKeyboard(getActivity(), topicInput);
                }

            }
        });

        TextView requiredTv = (TextView) view.findViewById(R.id.tv_required);
        // Builds the label as the localized Required string wrapped in parentheses.
        requiredTv.setText(String.format("%s%s%s", "(", getResources().getString(R.string.Required), ")"));
        AndroidUtils.showSoftKeyboard(getActivity(), topicInput);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {

        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.create_category);
                actionbar.showLeftButtonAsNormal(R.string.Cancel);
                actionbar.showRightButtonAsBold(R.string.Next);
            }
        };
    }

    public void onCancel() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    public void onNext() {
        String topic = topicInput.getText().toString();

        // Only empty text is rejected. A name made only of spaces passes through unchanged.
        if (TextUtils.isEmpty(topic)) {
            return;
        }

        AndroidUtils.hideSoftKeyboard(getActivity(), topicInput);

        CategoryAddBindersFragment fragment = new CategoryAddBindersFragment();
        Bundle args = new Bundle();
        // The name reaches the next screen under the key "initial_topic", and that fragment must
        // read it with the same key.
        args.putString("initial_topic", topic);
        UIDevice.pushFragment(getActivity(), fragment, args, true, "category_add_binders_fragment");
    }
}
