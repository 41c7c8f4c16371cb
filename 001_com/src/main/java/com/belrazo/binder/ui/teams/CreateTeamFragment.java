/*
 * Collects a team name and hands it to the invite screen, showing the bar's Next button only while
 * the name field holds text. The bar configuration keeps the ActionBarView it is given, so the
 * text watcher and onResume can show or hide that button later. Cancel either closes the whole
 * adaptive UI or pops this fragment, depending on whether the host MXActivity reports itself as
 * the root view. The fragment stays registered on the event bus from onCreate to onDestroy, so a
 * team-created success event closes the adaptive UI.
 */
package com.belrazo.binder.ui.teams;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.squareup.otto.Subscribe;

/**
 * The fragment for creating a new team
 */
public class CreateTeamFragment extends MXFragment implements View.OnClickListener, SimpleBarConfigurationFactory {
    /**
     * Assigned in onViewCreated, so any handler that runs before that has to expect null.
     */
    private EditText topicEditText;
    /**
     * Set only when the configuration from getBarConfiguration is applied and null until then,
     * which is why every use is guarded.
     */
    private ActionBarView actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate keeps events arriving while the fragment is paused; the
        // unregister in onDestroy pairs with it, so the bus drops its reference.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_create_team, container, false);
        return mRootView;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The view id picks the action: the left bar text button cancels and the right one
        // continues to invites.
        if (R.id.btn_left_text == viewId) {
            cancel();
        } else if (R.id.btn_right_text == viewId) {
            proceedToInvite();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        topicEditText = (EditText) view.findViewById(R.id.et_topic);

        // show the soft keyboard once the view is laid out
        topicEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The callback runs 500 ms after posting and is queued on the view, so the field
                // is checked again before the keyboard is shown.
                if (topicEditText != null) {
                    AndroidUtils.showSoftKeyboard(getActivity(), topicEditText);
                }
            }
        }, 500);

        topicEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (actionBar != null) {
                    // Empty text hides Next and any text shows it bold. Typing "a" shows it and
                    // deleting back to nothing hides it again, matching the emptiness check in
                    // proceedToInvite.
                    if (TextUtils.isEmpty(s)) {
                        actionBar.hideRightButton();
                    } else {
                        actionBar.showRightButtonAsBold(R.string.Next);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * configure always hides the right button, so when the field already holds text this shows
     * Next again.
     */
    @Override
    public void onResume() {
        // adjust the next button
        if (actionBar != null && !TextUtils.isEmpty(topicEditText.getText().toString())) {
            actionBar.showRightButtonAsBold(R.string.Next);
        }

        super.onResume();
    }

    /**
     * Opens this fragment by class name inside the stack activity, with no arguments.
     */
    public static void show(Context context) {
        UIDevice.showAdaptiveUI(context, Navigator.getActivity(Navigator.STACK_ACTIVITY),
                CreateTeamFragment.class.getName(), null);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(final boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionBar = actionbar;
                actionbar.setTitle(R.string.Create_Team);
                // As root, the left button is a Cancel text button handled by onClick; otherwise
                // the default Back button is shown.
                if (isRootView) {
                    actionbar.showLeftButtonAsNormal(R.string.Cancel);
                } else {
                    actionbar.showDefaultBackButton(R.string.Back);
                }
                // Next starts hidden; the text watcher and onResume reveal it once a name exists.
                actionbar.hideRightButton();
            }
        };
    }

    private void cancel() {
        Activity parent = getActivity();
        // Without an MXActivity host the root-or-stacked decision can't be made, so cancelling
        // does nothing.
        if (!(parent instanceof MXActivity)) {
            return;
        }

        UIDevice.hideSoftKeyboard(ApplicationDelegate.getContext(), topicEditText);
        boolean rootView = ((MXActivity) parent).isRootView();
        // At the root, closing means destroying the whole adaptive UI; inside a stack only this
        // fragment is popped.
        if (rootView) {
            UIDevice.destroyAdaptiveUI(getActivity());
        } else {
            UIDevice.popFragment(parent);
        }
    }

    private void proceedToInvite() {
        if (topicEditText == null) {
            return;
        }
        String topic = topicEditText.getText().toString();
        // An empty name puts focus back on the field and opens nothing.
        if (TextUtils.isEmpty(topic)) {
            topicEditText.requestFocus();
            return;
        }
        UIDevice.hideSoftKeyboard(ApplicationDelegate.getContext(), topicEditText);

        Bundle args = new Bundle();
        // The invite screen receives the name under "team_name" along with a fixed invite type.
        // The team is not created here; processEvent closes this UI when the success event
        // arrives.
        args.putInt("invite_type", 13);
        args.putString("team_name", topic);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.INVITE_ACTIVITY), null, args, true);
    }

    /**
     * Only ACTION_CREATE_NEW_TEAM_SUCCESS is acted on, and it closes the adaptive UI hosting this
     * screen. Every other event is ignored.
     */
    @Subscribe
    public void processEvent(ActionEvent event) {
        int eventId = event.getId();
        switch (eventId) {
            case ActionEvent.ACTION_CREATE_NEW_TEAM_SUCCESS:
                UIDevice.destroyAdaptiveUI(getActivity());
                break;
            default:
                break;
        }
    }
}
