/*
 * Edits the signed-in user's first name, last name, email and phone. The presenter fills the
 * fields through showCurrentUserInfo. A save, started by the action bar Done button or by the
 * keyboard's Done action on the phone field, gathers the four fields into a UserProfileVO and
 * passes it to presenter.save. On every resume the email field is disabled and greyed while the
 * presenter reports organisation membership, and re-enabled otherwise. Closing pops the fragment
 * in two-pane mode and otherwise tears down the adaptive UI.
 */
package com.belrazo.binder.ui.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserProfileVO;
import com.belrazo.binder.ui.widget.ActionBarView;

public class ProfileEditorFragment extends MXFragment implements View.OnClickListener, TextView.OnEditorActionListener, SimpleBarConfigurationFactory, EditProfileView {
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText emailEdit;
    private EditText phoneEdit;

    private EditProfilePresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new EditProfilePresenterImpl();
        presenter.initialize(null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_profile_editor, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        firstNameEdit = (EditText) view.findViewById(R.id.edt_first_name);
        lastNameEdit = (EditText) view.findViewById(R.id.edt_last_name);

        emailEdit = (EditText) view.findViewById(R.id.edit_profile_email);
        phoneEdit = (EditText) view.findViewById(R.id.edit_profile_phone);
        // Only the phone field listens for editor actions, so pressing Done on the keyboard saves
        // from that field alone.
        phoneEdit.setOnEditorActionListener(this);

        if (presenter != null) {
            // Attached only after all four fields are bound, because showCurrentUserInfo writes to
            // them without null checks.
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-evaluated on each resume, so a change in organisation membership shows up when the
        // user returns to this screen.
        if (presenter != null && emailEdit != null) {
            if (presenter.isOrgMember()) {
                emailEdit.setEnabled(false);
                emailEdit.setTextColor(Color.GRAY);
            } else {
                emailEdit.setEnabled(true);
                emailEdit.setTextColor(Color.BLACK);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // The presenter is detached here in onDestroy, so it keeps its view reference while
            // only the view hierarchy is destroyed.
            presenter.onViewDestroy();
        }
        super.onDestroy();

    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Change);
                actionBar.showDefaultBackButton(R.string.Back);
                // The right button shows Done; a click on it reaches onClick as btn_right_text and
                // triggers saveProfile.
                actionBar.showRightButtonAsNormal(R.string.Done);
            }
        };
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes the Done action; any other action returns false and gets the
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            saveProfile();
            return true;
        }

        return false;
    }

    @Override
    public void showCurrentUserInfo(UserObject user) {
        // The user must be non-null, since its getters are called directly.
        emailEdit.setText(user.getEmail());
        String phonenumber = user.getPhoneNum();
        // An empty phone number leaves the phone field's current content untouched instead of
        // writing an empty string.
        if (!TextUtils.isEmpty(phonenumber)) {
            phoneEdit.setText(phonenumber);
        }
        firstNameEdit.setText(user.getFirstName());
        lastNameEdit.setText(user.getLastName());
    }

    @Override
    public void onClick(View viewClicked) {
        int id = viewClicked.getId();
        if (id == R.id.btn_left_text) {
            onClose();
        } else if (id == R.id.btn_right_text) {
            saveProfile();
        }
    }

    @Override
    public void onClose() {
        if (AndroidUtils.isTwoPaneMode(getContext())) {
            UIDevice.popFragment(getActivity());
        } else {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    /**
     * Check and call the interactor to update user info
     */
    private void saveProfile() {
        // The keyboard is hidden before the fields are read, whichever of the two save paths
        // triggered it.
        AndroidUtils.hideSoftKeyboard(getActivity(), getView());
        UserProfileVO user = new UserProfileVO();

        // Names and email are taken as typed. Only the phone is trimmed, so " 5551234 " is sent as
        // "5551234".
        String firstName = firstNameEdit.getText().toString();
        String lastName = lastNameEdit.getText().toString();
        user.setFirstName(firstName);
        user.setLastName(lastName);

        String phone = phoneEdit.getText().toString().trim();
        user.setPhoneNum(phone);

        String email = emailEdit.getText().toString();
        user.setEmail(email);

        if (presenter != null) {
            presenter.save(user);
        }
    }
}
