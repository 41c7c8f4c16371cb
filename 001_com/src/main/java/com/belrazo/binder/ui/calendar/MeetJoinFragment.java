/*
 * Shows one screen that either starts a meet under a typed topic or joins a meet by an ID,
 * depending on the type argument read in onCreate. onViewCreated sets up the field, the action
 * button and the video and audio switches for that mode. The button and the keyboard's Done key
 * both go through onActionClicked to startMeet or joinMeet. Each of those hands the input to
 * LiveMeetManager, shows a progress HUD and waits for its callback. On success the callback opens
 * the meet screen with the switch states and closes this screen. In join mode a TextWatcher
 * reformats the ID after every edit.
 */
package com.belrazo.binder.ui.calendar;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

import org.apache.commons.lang3.StringUtils;

public class MeetJoinFragment extends MXFragment implements
        View.OnClickListener, TextView.OnEditorActionListener, SimpleBarConfigurationFactory {

    /**
     * Bundle keys and the two screen modes; ARG_MEET_TYPE must hold TYPE_START_MEET or
     * TYPE_JOIN_MEET, and any value other than TYPE_START_MEET is treated as join.
     */
    public static String TAG = "MeetJoinFragment";
    public static String ARG_MEET_TYPE = "arg_meet_type";
    public static String ARG_MEET_ID_EDIT_ENALBE = "arg_meet_id_edit_enable";
    public static String ARG_JOIN_MEET_ID = "arg_join_meet_id";
    public static final int TYPE_START_MEET = 1;
    public static final int TYPE_JOIN_MEET = 2;
    private BrandingStateButton actionButton;
    private EditText meetIdEdit;
    private SwitchCompat videoSwitch;
    private SwitchCompat audioSwitch;

    /**
     * Mode of this screen, overwritten in onCreate from the arguments.
     */
    public int mType = TYPE_START_MEET;
    /**
     * When false the ID field is hidden and joinMeet takes the ID from ARG_JOIN_MEET_ID instead of
     * from user input.
     */
    public boolean mEditIdEnable = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The type has no fallback, so callers must supply an int under ARG_MEET_TYPE.
        mType = (int) getArguments().get(ARG_MEET_TYPE);
        // Defaults to true, so the field is shown unless the caller turns it off.
        mEditIdEnable = getArguments().getBoolean(ARG_MEET_ID_EDIT_ENALBE, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_join_meet, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoSwitch = (SwitchCompat) view.findViewById(R.id.switch_video_on);
        audioSwitch = (SwitchCompat) view.findViewById(R.id.switch_audio_on);

        // mRootView is the view inflated in onCreateView, so this finds the same views as the view
        // parameter.
        meetIdEdit = (EditText) mRootView.findViewById(R.id.et_meet_number);
        meetIdEdit.setOnEditorActionListener(this);

        actionButton = (BrandingStateButton) mRootView.findViewById(R.id.btn_action);
        actionButton.setOnClickListener(this);
        actionButton.activate();

        if (mType == MeetJoinFragment.TYPE_START_MEET) {
            actionButton.setText(R.string.Start);
            // In start mode the field holds a topic, prefilled from the _Meet string formatted
            // with the current user's name.
            String meetTopic = ApplicationDelegate.getString(R.string._Meet, MyProfileInteractorImpl.getInstance().getCurrentUser().getName());
            meetIdEdit.setText(meetTopic);
        } else {
            actionButton.setText(R.string.Join);
            // Join mode limits input to digits and spaces; spaces must stay allowed because the
            // watcher inserts them while formatting.
            meetIdEdit.addTextChangedListener(meetIdWatcher);
            meetIdEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789 "));
            meetIdEdit.setHint(getString(R.string.Enter_Meet_ID));
        }

        if (mEditIdEnable) {
            meetIdEdit.setVisibility(View.VISIBLE);
        } else {
            meetIdEdit.setVisibility(View.GONE);
        }

        // Switches hidden here are reported as off by navigateToMeet, even if they are checked.
        if (!MXUIFeatureConfig.hasVideo()) {
            videoSwitch.setVisibility(View.GONE);
        }
        if (!MXUIFeatureConfig.hasVOIP()) {
            audioSwitch.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The watcher is only added in join mode; removing it in start mode has no effect.
        if (meetIdEdit != null) {
            meetIdEdit.removeTextChangedListener(meetIdWatcher);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The 300 ms delay opens the keyboard on the field after the screen resumes.
        UIDevice.showSoftKeyboardDelayed(meetIdEdit, 300L);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_action == id) {
            onActionClicked();
        } else if (R.id.btn_right_text == id) {
            onCancelClicked();
        }
    }

    private void onCancelClicked() {
        closeScreen();
    }

    /**
     * Hides the keyboard first, then closes the screen through destroyAdaptiveUI; used by Cancel
     * and after a successful start or join.
     */
    private void closeScreen() {
        UIDevice.hideSoftKeyboard(getActivity(), meetIdEdit);
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    private void joinMeet() {
        String strMeetId = null;
        if (mEditIdEnable) {
            // getSessionNumber pulls the ID out of the formatted field text; an empty result puts
            // focus back on the field and stops before any request is made.
            strMeetId = BinderUtil.getSessionNumber(meetIdEdit.getText());
            if (StringUtils.isEmpty(strMeetId)) {
                meetIdEdit.requestFocus();
                return;
            }
        } else {
            // With the field hidden, a missing or empty ARG_JOIN_MEET_ID ends the attempt
            // silently.
            strMeetId = getArguments().getString(ARG_JOIN_MEET_ID);
            if (StringUtils.isEmpty(strMeetId)) {
                return;
            }
        }
        // On success the meet screen is opened before the HUD is dismissed and this screen is
        // closed.
        LiveMeetManager.getInst().joinMeet(strMeetId, new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String meetId) {
                navigateToMeet(meetId);
                MXProgressHUD.dismiss();
                closeScreen();
            }

            @Override
            public void onMeetJoinFailed(int errCode, String errMsg) {
                MXProgressHUD.dismiss();
                // Only three error codes produce an alert; for example 60010 shows the "has not
                // started" message. Any other code only dismisses the HUD.
                String tips = null;
                if (errCode == 404) {
                    tips = ApplicationDelegate.getString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again);
                } else if (errCode == 60010) {
                    tips = ApplicationDelegate.getString(R.string.The_Meet_has_not_started);
                } else if (errCode == 60020) {
                    tips = ApplicationDelegate.getString(R.string.Meet_ended);
                }
                if (tips!=null) {
                    MXAlertDialog.showAlert(ApplicationDelegate.getContext(), tips, null);
                }
            }
        });

        // The HUD is shown and the keyboard hidden after the request is issued; both callbacks
        // dismiss the HUD.
        MXProgressHUD.show(getContext());
        UIDevice.hideSoftKeyboard(getActivity(), meetIdEdit);
    }

    private void startMeet() {
        // The raw field text is the topic; only a zero-length string is rejected, so a topic of
        // spaces still starts a meet.
        String strMeetTopic = meetIdEdit.getText().toString();
        if (StringUtils.isEmpty(strMeetTopic)) {
            meetIdEdit.requestFocus();
            return;
        }

        LiveMeetManager.getInst().startMeet(strMeetTopic, null, new LiveMeetManager.OnMeetStartCallback() {

            @Override
            public void onMeetStarted(String meetId) {
                navigateToMeet(meetId);
                MXProgressHUD.dismiss();
                closeScreen();
            }

            @Override
            public void onMeetStartFailed(int errCode, String errMsg) {
                // A failed start shows no message, only ends the progress HUD.
                MXProgressHUD.dismiss();
            }
        });

        MXProgressHUD.show(getContext());
        UIDevice.hideSoftKeyboard(getActivity(), meetIdEdit);
    }

    public void navigateToMeet(String sessionKey) {
        Bundle args = new Bundle();
        // A switch counts as on only when it exists, is not GONE and is checked; with video turned
        // off in MXUIFeatureConfig, video_on is false.
        args.putBoolean("video_on", videoSwitch != null && videoSwitch.getVisibility() != View.GONE && videoSwitch.isChecked());
        args.putBoolean("audio_on", audioSwitch != null && audioSwitch.getVisibility() != View.GONE && audioSwitch.isChecked());
        Navigator.navigateToMeet(getContext(), args);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                if (mType == MeetJoinFragment.TYPE_START_MEET) {
                    actionbar.setTitle(R.string.Meet_Now);
                } else {
                    actionbar.setTitle(R.string.Meet);
                }
                actionbar.showRightButtonAsNormal(R.string.Cancel);
            }
        };
    }

    /**
     * Keeps the meet ID grouped with spaces: beforeTextChanged records whether a single separator
     * space is being deleted, and afterTextChanged turns that into removing a digit and then
     * reformats.
     */
    private TextWatcher meetIdWatcher = new TextWatcher() {
        private boolean updating;
        public boolean deletingSpace;
        public int spacePosition;
        public boolean cursorAfterSpace;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // The updating flag guards against re-entry, because the edits in afterTextChanged
            // fire this watcher again.
            if (updating) {
                return;
            }
            int selStart = Selection.getSelectionStart(s);
            int selEnd = Selection.getSelectionEnd(s);
            // Matches the deletion of exactly one space with no range selected. For "123 456" with
            // the cursor after the space and a backspace: start=3, count=1, after=0, charAt(3)=='
            // ' and selStart=4=start+1, so cursorAfterSpace is true.
            if (s.length() > 1 && count == 1 && after == 0 && s.charAt(start) == ' ' && selStart == selEnd) {
                deletingSpace = true;
                spacePosition = start;
                if (selStart == start + 1) {
                    cursorAfterSpace = true;
                } else {
                    cursorAfterSpace = false;
                }
            } else {
                deletingSpace = false;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (updating) {
                return;
            }
            updating = true;
            // A space at position 0 is left as a plain deletion, since there is no digit before
            // it.
            if (deletingSpace && spacePosition > 0) {
                if (cursorAfterSpace) {
                    if (spacePosition - 1 < s.length()) {
                        // For a backspace over a separator, the digit before it is also removed:
                        // "123 456" becomes "123456", and deleting index 2 gives "12456" before
                        // reformatting.
                        s.delete(spacePosition - 1, spacePosition);
                    }
                } else {
                    if (spacePosition < s.length()) {
                        // For a forward delete, the digit that followed the space is removed:
                        // "123456" with index 3 deleted gives "12356".
                        s.delete(spacePosition, spacePosition + 1);
                    }
                }
            }
            // Every user edit ends with a reformat; the updating flag is cleared only afterwards,
            // so the formatter's own changes are ignored.
            BinderUtil.formatSessionNumber(s);
            updating = false;
        }
    };

    private void onActionClicked() {
        if (mType == TYPE_START_MEET) {
            startMeet();
        } else {
            joinMeet();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The Done key works like the action button; returning true consumes it, and other actions
        // keep their default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onActionClicked();
            return true;
        }
        return false;
    }
}
