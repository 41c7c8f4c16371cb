/*
 * Collects email and password, checks that both are non-empty and hands them to
 * LoginPresenterImpl, which answers through the LoginView methods at the end: navigateToMain
 * forwards the current intent to the timeline, and showLoginError shows a dialog. Incoming intents
 * are checked for an SSO return and for a meet link, both on first creation and in onNewIntent.
 * Each handler replaces the stored intent with an empty one once it acts, so that intent is not
 * forwarded again. The presenter is created and given this view in onCreate, and it is released in
 * onDestroy.
 */
package com.belrazo.binder.ui.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.share.MXSchemeHandler;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;

import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sign-in screen. R.id.flipper holds two pages: the email/password form (child 0) and the
 * SignupFragment (child 1), which flips back to the form itself. The SSO sign-in opens the
 * browser at ApplicationDelegate.getSSOLoginUrl(), whose target sends the browser back here with
 * a VIEW intent of scheme "belrazo-sso-login".
 */
public class LoginActivity extends MXActivity implements LoginView, View.OnClickListener,
        TextView.OnEditorActionListener {
    private static final Logger logger = LoggerFactory.getLogger(LoginActivity.class);

    /** Scheme of the SSO return, the target given in the SSO login URL. */
    public static final String SSO_SCHEME = "belrazo-sso-login";
    /** Set on the intent when the user has just signed out. */
    public static final String EXTRA_SIGNED_OUT = "extra_signed_out";

    private static final String SIGNUP_FRAGMENT_TAG = "signup_fragment";

    private LoginPresenter presenter;
    private ViewFlipper flipper;
    private EditText emailField;
    private EditText passwordField;

    /**
     * The source intent is copied (the caller's instance is not changed) so its action, data and
     * extras reach the timeline once the user has signed in.
     */
    public static Intent getStartIntent(Context context, Intent srcIntent) {
        Intent intent;
        // A null source gives a plain intent. Otherwise the copy keeps the source's action, data,
        // extras and flags, and only its target component changes.
        if (srcIntent == null) {
            intent = new Intent(context, LoginActivity.class);
        } else {
            intent = new Intent(srcIntent);
            intent.setClass(context, LoginActivity.class);
        }
        return intent;
    }

    public static Intent getStartIntentForSignedOut(Context context) {
        return getStartIntentForSignedOut(context, null);
    }

    /**
     * After a sign-out the screens of the signed-out user are dropped: the login screen starts a
     * fresh task.
     */
    public static Intent getStartIntentForSignedOut(Context context, Intent srcIntent) {
        Intent intent = getStartIntent(context, srcIntent);
        intent.putExtra(EXTRA_SIGNED_OUT, true);
        // CLEAR_TASK takes effect only together with NEW_TASK, so both flags are set.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets keep free rotation. Only phones are fixed to portrait, and this is done before
        // the layout is inflated.
        if (AndroidUtils.isPhone(this)) {
            super.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.setContentView(R.layout.activity_login);

        presenter = new LoginPresenterImpl();
        // initialize must run before onViewCreate. onDestroy releases them in the opposite order.
        presenter.initialize(null);
        presenter.onViewCreate(this);

        flipper = (ViewFlipper) findViewById(R.id.flipper);
        emailField = (EditText) findViewById(R.id.login_email);
        passwordField = (EditText) findViewById(R.id.login_password);
        passwordField.setOnEditorActionListener(this);

        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_goto_signup).setOnClickListener(this);
        findViewById(R.id.btn_forgot_password).setOnClickListener(this);
        findViewById(R.id.btn_sso_login).setOnClickListener(this);

        // This runs only on a first creation. After recreation the fragment manager restores the
        // sign-up fragment itself, and adding it again would put a second copy in
        // signup_container. The launch intent is handled only here too, so a rotation doesn't
        // replay an SSO return or a meet link.
        if (savedInstanceState == null) {
            Fragment signup = new SignupFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.signup_container, signup, SIGNUP_FRAGMENT_TAG)
                    .commit();
            handleSsoReturn(getIntent());
            handleMeetLink(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored before handling, so getIntent, which navigateToMain forwards, returns this intent
        // and not the one the activity was created with.
        setIntent(intent);
        handleSsoReturn(intent);
        handleMeetLink(intent);
    }

    /** A meet link opened while signed out joins the meet without an account; it is not handed on after. */
    private void handleMeetLink(Intent intent) {
        // The intent is cleared only for a JOIN_MEET link that MXSchemeHandler.process accepts.
        // Any other intent is kept for the timeline.
        if (intent != null && MXSchemeHandler.getUriAction(intent) == MXSchemeHandler.URIAction.JOIN_MEET
                && MXSchemeHandler.process(this, intent)) {
            setIntent(new Intent());
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.onViewDestroy();
            presenter.cleanup();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // From the sign-up page, back returns to the sign-in form.
        if (flipper != null && flipper.getDisplayedChild() != 0) {
            AndroidUtils.hideSoftKeyboard(this, flipper);
            flipper.setDisplayedChild(0);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login) {
            submitLogin();
        } else if (id == R.id.btn_goto_signup) {
            AndroidUtils.hideSoftKeyboard(this, flipper);
            flipper.setDisplayedChild(1);
        } else if (id == R.id.btn_forgot_password) {
            openUrl(ApplicationDelegate.getInstance().getResetPasswordUrl());
        } else if (id == R.id.btn_sso_login) {
            openUrl(ApplicationDelegate.getInstance().getSSOLoginUrl());
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's Done action submits. Returning false for any other action lets the
        // field handle it as usual.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitLogin();
            return true;
        }
        return false;
    }

    private void openUrl(URL url) {
        // ApplicationDelegate may give no URL, and then the button does nothing.
        if (url != null) {
            UIDevice.openURL(this, url);
        }
    }

    private void submitLogin() {
        AndroidUtils.hideSoftKeyboard(this, passwordField);
        // The email is trimmed but the password is taken as typed, so spaces are part of it. The
        // email is checked first: an empty field gets focus and nothing is sent.
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();
        if (TextUtils.isEmpty(email)) {
            emailField.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            passwordField.requestFocus();
            return;
        }
        presenter.login(email, password);
    }

    /**
     * The SSO page sends the browser back to "belrazo-sso-login://"; by then the sign-in happened
     * in the SDK's session, so the user goes on to the timeline if signed in, else sees the
     * login error.
     */
    private void handleSsoReturn(Intent intent) {
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
            return;
        }
        Uri data = intent.getData();
        if (data == null || !SSO_SCHEME.equals(data.getScheme())) {
            return;
        }
        logger.info("handleSsoReturn(), uri = {}", data);
        // The URI is only logged. The outcome is decided by ApplicationDelegate.isLoggedIn().
        if (ApplicationDelegate.isLoggedIn()) {
            // The SSO return intent itself must not be forwarded to the timeline.
            setIntent(new Intent());
            navigateToMain();
        } else {
            // showLoginError only logs errorCode, so 0 still shows the generic failure dialog.
            showLoginError(0);
        }
    }

    // LoginView

    @Override
    public void showLoginError(int errorCode) {
        logger.debug("showLoginError(), errorCode={}", errorCode);
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
        builder.setMessage(R.string.Login_failed);
        builder.setPositiveButton(R.string.OK);
        super.showDialog(builder.create(), "login_failed_dialog");
    }

    @Override
    public void navigateToMain() {
        // Forwards getIntent(), so whatever the source intent carried reaches the timeline unless
        // the SSO or meet-link handler emptied it. The login screen then finishes.
        Navigator.navigateToTimeline(this, getIntent());
        finish();
    }

    @Override
    public void navigateToEmailVerification() {
        com.belrazo.binder.ui.settings.EmailVerificationActivity.open(this, new Bundle());
    }
}
