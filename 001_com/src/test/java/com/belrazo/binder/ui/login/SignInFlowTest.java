/*
 * Drives the sign-in screens end to end under Robolectric. Each test builds a real activity, types
 * into its fields and clicks its buttons. It then drains the main looper so posted work finishes,
 * and checks the next started activity, toasts, dialogs and the shared login flag on
 * ApplicationDelegate. Accounts come from TestSupport.signUp and the login state is global, so
 * every test relies on the @After hook signing out. Robolectric records started activities instead
 * of launching them, so a following screen is seen as an Intent and, where needed, built from that
 * same Intent.
 */
package com.belrazo.binder.ui.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.app.AlertDialog;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.TestSupport;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.splash.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.belrazo.binder.TestSupport.await;
import static com.belrazo.binder.TestSupport.signUp;
import static com.belrazo.binder.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch, sign up, log in, home and log out, from the screens the app opens. */
@RunWith(RobolectricTestRunner.class)
public class SignInFlowTest {

    /**
     * Sets a field by id on any activity; the cast throws ClassCastException if the id names a
     * view that is not an EditText.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Runs after every test, failed ones included, so the login state one test creates does not
     * leak into the next.
     */
    @After
    public void signOut() {
        TestSupport.signOut();
    }

    @Test
    public void signUpFromLoginScreenOpensHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The sign-up fields are filled only after this click, which the test expects to reveal
        // the sign-up form on the same LoginActivity.
        login.findViewById(R.id.btn_goto_signup).performClick();
        type(login, R.id.edit_firstname, "Ann");
        type(login, R.id.edit_lastname, "Lee");
        type(login, R.id.edit_email, "flow.ann@example.com");
        type(login, R.id.edit_password, "secret12");
        login.findViewById(R.id.btn_signup).performClick();
        // Sign-up results arrive through posted main-thread work; without idling, no activity
        // would be started yet and the assertions would see null.
        ShadowLooper.idleMainLooper();

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(ApplicationDelegate.isLoggedIn());
    }

    @Test
    public void signUpWithMalformedEmailShowsTheError() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_goto_signup).performClick();
        // The name fields stay empty, yet the test expects the email error, so the malformed email
        // is what gets reported.
        type(login, R.id.edit_email, "not-an-email");
        type(login, R.id.edit_password, "secret12");
        login.findViewById(R.id.btn_signup).performClick();
        ShadowLooper.idleMainLooper();

        // getNextStartedActivity returns null when nothing was started, which is how the test
        // proves the user stayed on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("invalid email address", ShadowToast.getTextOfLatestToast());
        assertFalse(ApplicationDelegate.isLoggedIn());
    }

    @Test
    public void loginRefusesWrongPasswordAndAcceptsTheRightOne() {
        signUp("flow.bob@example.com", "Bob");
        // Signs out at once, so the account exists but the login screen starts from a logged-out
        // state.
        TestSupport.signOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        type(login, R.id.login_email, "flow.bob@example.com");
        type(login, R.id.login_password, "wrong-one");
        login.findViewById(R.id.btn_login).performClick();
        ShadowLooper.idleMainLooper();
        // A failed login shows as a dialog fragment found by its tag, and no activity is started.
        assertNotNull(login.getSupportFragmentManager().findFragmentByTag("login_failed_dialog"));
        assertNull(shadowOf(login).getNextStartedActivity());

        // The same activity is reused for the retry; the test relies on this being the password
        // TestSupport.signUp set.
        type(login, R.id.login_password, "secret12");
        login.findViewById(R.id.btn_login).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void linkOpenedOnTheLoginScreenGoesOnToHomeAfterLogin() {
        signUp("flow.dan@example.com", "Dan");
        TestSupport.signOut();
        org.robolectric.android.controller.ActivityController<LoginActivity> controller =
                Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        android.net.Uri link = android.net.Uri.parse("https://www.vendor.example/binder?action=view&token=t1");
        // newIntent delivers the view link to the already running login activity, as when a link
        // opens while the login screen is up.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, link));

        type(login, R.id.login_email, "flow.dan@example.com");
        type(login, R.id.login_password, "secret12");
        login.findViewById(R.id.btn_login).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The home Intent must carry the same Uri as its data, so the link survives the login
        // step.
        assertEquals(link, next.getData());
    }

    @Test
    public void signedInLaunchOpensHomeWithTheUsersBindersAndLogoutReturnsToLogin() {
        signUp("flow.cat@example.com", "Cat");
        // await blocks until the interactor calls back, so the binder exists before the splash
        // screen decides where to go.
        await((Interactor.Callback<UserBinder> cb) -> new UserBindersInteractorImpl().createBinder("Plans", cb));
        // The splash screen gets an empty Intent; because the user is signed in, it is expected to
        // start MainActivity straight away.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent()).setup().get();
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        // Building MainActivity from the Intent the splash started passes on its extras; visible()
        // attaches the window so the binder list is laid out and its texts can be collected.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().visible().get();
        ShadowLooper.idleMainLooper();
        assertTrue(texts(main.getWindow().getDecorView()).contains("Plans"));

        main.showLogoutConfirm();
        ShadowLooper.idleMainLooper();
        DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("logout_confirm_fragment");
        Dialog dialog = confirm.getDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(ApplicationDelegate.isLoggedIn());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
