/*
 * Hosts the sign-up form: it builds and initializes a SignUpPresenterImpl, attaches itself as the
 * presenter's view, checks the typed fields and asks the presenter to register. When the
 * application's partner service factory is present, its LoginServiceProvider is handed the
 * presenter and receives the fragment's lifecycle events and activity results. Presenter callbacks
 * come back through the SignUpView methods, which show a progress overlay, an error dialog or
 * toast, or open the timeline and finish the activity. The remaining buttons flip the activity's
 * ViewFlipper back or open an SSO login URL.
 */
package com.belrazo.binder.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.anim.AnimationFactory;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.provider.LoginServiceProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;

import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignupFragment extends MvpFragment<SignUpPresenter> implements
        View.OnClickListener, TextView.OnEditorActionListener, SignUpView {
    private static Logger logger = LoggerFactory.getLogger(SignupFragment.class);
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;
    private EditText passwordField;

    /**
     * Null when the application has no partner service factory; every use is guarded.
     */
    private LoginServiceProvider loginProvider;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is created and initialized before the provider receives it, so the
        // provider gets one whose interactor already exists.
        mPresenter = new SignUpPresenterImpl();
        mPresenter.initialize(null);

        PartnerServiceFactory factory = ApplicationDelegate.getInstance().getPartnerServiceFactory();
        if (factory != null) {
            loginProvider = factory.getLoginProvider();
            loginProvider.initialize(mPresenter);
            loginProvider.onCreate(this, savedInstanceState);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_signup, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (loginProvider != null) {
            // Provider setup runs first, then the presenter attaches this fragment; only after
            // onViewCreate can the presenter's callbacks reach it.
            loginProvider.onViewCreated(this, view, savedInstanceState);
        }

        mPresenter.onViewCreate(this);

        Button btnSignUp = (Button) view.findViewById(R.id.btn_signup);
        btnSignUp.setOnClickListener(this);

        firstNameField = (EditText) view.findViewById(R.id.edit_firstname);
        lastNameField = (EditText) view.findViewById(R.id.edit_lastname);
        emailField = (EditText) view.findViewById(R.id.edit_email);
        passwordField = (EditText) view.findViewById(R.id.edit_password);

        firstNameField.setOnEditorActionListener(this);
        lastNameField.setOnEditorActionListener(this);
        emailField.setOnEditorActionListener(this);
        passwordField.setOnEditorActionListener(this);

        TextView policyLabel = (TextView) view.findViewById(R.id.tv_policy);
        policyLabel.setMovementMethod(LinkMovementMethod.getInstance());

        ImageButton back = (ImageButton) view.findViewById(R.id.btn_back);
        back.setOnClickListener(this);

        // This button may be absent from the layout, so unlike the other controls it is checked
        // for null.
        Button otherLoginButton = (Button) view.findViewById(R.id.btn_other_login);
        if (otherLoginButton != null) {
            otherLoginButton.setOnClickListener(this);
        }
    }

    @Override
    public void onResume() {
        if (loginProvider != null) {
            loginProvider.onResume(this);
        }
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (loginProvider != null) {
            loginProvider.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        logger.debug("onDestroy()");

        if (loginProvider != null) {
            loginProvider.onDestroy(this);
        }
        super.onDestroy();
    }

    @Override
    public void showProgress() {
        MXProgressHUD.show(getActivity());
    }

    @Override
    public void hideProgress() {
        MXProgressHUD.dismiss();
    }

    /**
     * Shows a fixed failure dialog whatever the code; errorCode is only written to the debug log.
     */
    @Override
    public void showLoginError(int errorCode) {
        logger.debug("showLoginError(), errorCode={}", errorCode);

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.Login_failed);
        builder.setPositiveButton(R.string.OK, this);
        super.showDialog(builder.create(), "login_failed_dialog");
    }

    @Override
    public void navigateToMain() {
        logger.info("navigateToMain()");
        // The activity's current intent is handed on to the timeline, and finishing the activity
        // removes the sign-up screen from the back stack.
        Navigator.navigateToTimeline(getActivity(), getActivity().getIntent());
        getActivity().finish();
    }

    @Override
    public void navigateToMain(boolean isFromSignUp) {
        logger.info("navigateToMain()");
        // Records the sign-up flag on ApplicationDelegate before the timeline opens, then
        // navigates the same way as navigateToMain.
        ApplicationDelegate.getInstance();
        ApplicationDelegate.setFromSingUp(isFromSignUp);
        Navigator.navigateToTimeline(getActivity(), getActivity().getIntent());
        getActivity().finish();
    }

    @Override
    public void navigateToEmailVerification() {
    }

    @Override
    public void showSignUpError(String errorMessage) {
        logger.error("Error when sign up: {}", errorMessage);
        // The presenter passes the interactor's message text, which is shown as a long toast.
        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitSignUp();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id for the sign-up, back and other-login buttons; any other id is
        // ignored.
        int id = v.getId();
        if (R.id.btn_signup == id) {
            submitSignUp();
        } else if (R.id.btn_back == id) {
            flipBack();
        } else if (id == R.id.btn_other_login) {
            openSsoLogin();
        }
    }

    private void flipBack() {
        // The flipper lives in the host activity's layout, not this fragment's; if the activity
        // has none, the back button does nothing.
        ViewFlipper flipper = (ViewFlipper) super.getActivity().findViewById(R.id.flipper);
        if (flipper != null) {
            AndroidUtils.hideSoftKeyboard(getActivity(), flipper);
            AnimationFactory
                    .flipTransition(flipper,
                            AnimationFactory.FlipDirection.LEFT_RIGHT, 0, 200L);
        }
    }

    private void submitSignUp() {
        // Hides the keyboard first so it is closed even when a check below stops the submit.
        AndroidUtils.hideSoftKeyboard(getActivity(), getView());

        // All four values are trimmed, including the password, so "  pass1 " is sent as "pass1".
        String firstName = firstNameField.getText().toString().trim();
        String lastName = lastNameField.getText().toString().trim();
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();

        // Only email and password are required; an empty or all-space value moves focus to that
        // field and stops, while blank first or last names are sent as empty strings.
        if (TextUtils.isEmpty(email)) {
            emailField.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            passwordField.requestFocus();
            return;
        }

        if (mPresenter != null) {
            mPresenter.signUp(email, firstName, lastName, password);
        }
    }

    private void openSsoLogin() {
        // When ApplicationDelegate has no SSO URL, the button does nothing.
        URL url = ApplicationDelegate.getInstance().getSSOLoginUrl();
        if (url != null) {
            UIDevice.openURL(getActivity(), url);
        }
    }
}
