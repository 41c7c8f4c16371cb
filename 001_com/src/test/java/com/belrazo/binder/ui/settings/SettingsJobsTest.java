/*
 * Walks the settings and account screens the way a user would under Robolectric: the settings hub,
 * profile and avatar editing, email verification after sign-up, answering an org invitation,
 * feedback and support, the plans screens and creating an org. Helpers start each screen from the
 * intent the previous one recorded, or wrap a fragment in MXStackActivity. They then type into
 * fields and click, idling the main looper after every click so posted work finishes before
 * assertions. Server answers are checked through MyProfileInteractorImpl and the Result callback,
 * which the tests read right after the call, and each test signs out when it ends.
 */
package com.belrazo.binder.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.TestSupport;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.billing.BillingActivity;
import com.belrazo.binder.ui.billing.YourPlanActivity;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static com.belrazo.binder.TestSupport.signIn;
import static com.belrazo.binder.TestSupport.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, profile, email verification, org invitation, support and plans, from the screens that open them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /** Records what the server answered. */
    private static class Result<T> implements Interactor.Callback<T> {
        T value;
        boolean done;
        int error;

        @Override
        public void onCompleted(T response) {
            value = response;
            done = true;
        }

        @Override
        public void onError(int errorCode, String message) {
            error = errorCode;
        }
    }

    /**
     * Reads the signed-in user from the profile interactor on each call, so assertions see the
     * state after an edit.
     */
    private static UserObject me() {
        return MyProfileInteractorImpl.getInstance().getCurrentUser();
    }

    /** Starts what the screen started, as the system would. */
    private static <A extends Activity> A follow(Intent started, Class<A> expected) {
        // Checking the intent and its target first turns a missing or wrong screen into a plain
        // assertion failure, rather than a null pointer or an activity of the wrong type.
        assertNotNull(started);
        assertEquals(expected.getName(), started.getComponent().getClassName());
        // setup() runs create, start and resume, and visible() attaches the window. Idling the
        // looper then lets the new screen finish the work it posted while starting.
        A next = Robolectric.buildActivity(expected, started).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return next;
    }

    /**
     * Hosts a fragment in MXStackActivity by naming its class in the primary_fragment_clazz extra.
     * Args go into primary_fragment_args only when given, so null leaves that extra out entirely.
     */
    private static MXStackActivity stack(Class<?> fragment, Bundle args) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class);
        i.putExtra("primary_fragment_clazz", fragment.getName());
        if (args != null) {
            i.putExtra("primary_fragment_args", args);
        }
        return follow(i, MXStackActivity.class);
    }

    /**
     * The id must name an EditText. setText fires the field's text watchers as typing would.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The looper is idled after each click so that work and callbacks posted by the listeners
     * complete before the caller asserts.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Signs out after every test so no session carries into the next one.
     */
    @After
    public void signOut() {
        TestSupport.signOut();
    }

    @Test
    public void settingsShowTheUserAndItsPlanAndOpenPlans() {
        signUp("set.hub@example.com", "Ann");
        ProfileActivity settings = follow(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class),
                ProfileActivity.class);

        // The header shows the full name produced by the sign-up and the account's email.
        assertEquals("Ann Lee", ((TextView) settings.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("set.hub@example.com", ((TextView) settings.findViewById(R.id.tv_email)).getText().toString());
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        // The plan row is the CellMenuRowItem whose id is 1. Scanning every adapter position keeps
        // the last such row, and -1 means none was found.
        int plan = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.belrazo.binder.ui.adapter.CellMenuRowItem
                    && ((com.belrazo.binder.ui.adapter.CellMenuRowItem) item).getId() == 1) {
                plan = i;
            }
        }
        assertTrue(plan >= 0);
        // The plan row draws no switch, and clicking it starts the billing screen.
        assertEquals(View.GONE, list.getAdapter().getView(plan, null, list).findViewById(R.id.btn_switch).getVisibility());
        list.performItemClick(list.getAdapter().getView(plan, null, list), plan, plan);
        assertEquals(BillingActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // The email is not verified yet: the header offers to send the confirmation again.
        assertEquals("Resend Email", ((TextView) settings.findViewById(R.id.btn_resend_confirmation)).getText().toString());
        // The user's mailbox follows the confirmation link at once: the header no longer offers to resend.
        System.setProperty("binder.mailbox.follows.links", "true");
        // The property is cleared in finally so later tests never see it, even when the click
        // throws.
        try {
            click(settings, R.id.btn_resend_confirmation);
        } finally {
            System.clearProperty("binder.mailbox.follows.links");
        }
        // The send reports success with a toast. Once the link has been followed, no text anywhere
        // in the window reads Resend Email.
        assertEquals(settings.getString(R.string.Send_successfully), ShadowToast.getTextOfLatestToast());
        assertFalse(TestSupport.texts(settings.getWindow().getDecorView()).contains("Resend Email"));

        // The log-out entry is taken to be the second-to-last row, so with 8 rows it is position
        // 6.
        int logout = list.getAdapter().getCount() - 2;
        list.performItemClick(list.getAdapter().getView(logout, null, list), logout, logout);
        ShadowLooper.idleMainLooper();
        // Log-out asks first in a dialog fragment tagged logout_confirm. Its positive button ends
        // the session and starts the login screen.
        android.support.v4.app.DialogFragment confirm = (android.support.v4.app.DialogFragment)
                settings.getSupportFragmentManager().findFragmentByTag("logout_confirm");
        ((android.app.AlertDialog) confirm.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                .performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(ApplicationDelegate.isLoggedIn());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editProfileSavesNamesPhoneAndEmail() {
        signUp("set.edit@example.com", "Ann");
        ProfileActivity settings = follow(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class),
                ProfileActivity.class);
        // A tap on the name in the settings header opens the editor.
        View name = settings.findViewById(R.id.tv_name);
        // The text view may not take taps itself, so the loop climbs its parents until it reaches
        // the view that holds the click listener.
        while (!name.hasOnClickListeners()) {
            name = (View) name.getParent();
        }
        name.performClick();
        // The tap starts the editor as an MXStackActivity, and follow builds it from that recorded
        // intent.
        MXStackActivity editor = follow(shadowOf(settings).getNextStartedActivity(), MXStackActivity.class);
        type(editor, R.id.edt_first_name, "Bea");
        type(editor, R.id.edt_last_name, "Moss");
        type(editor, R.id.edit_profile_phone, "555-0100");
        type(editor, R.id.edit_profile_email, "set.edit2@example.com");
        // The right title-bar button saves all four fields and finishes the editor. The reads of
        // the current user below check both results.
        click(editor, R.id.btn_right_text);

        UserObject user = me();
        assertEquals("Bea", user.getFirstName());
        assertEquals("Moss", user.getLastName());
        assertEquals("555-0100", user.getPhoneNum());
        assertEquals("set.edit2@example.com", user.getEmail());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void deletePhotoClearsTheAvatar() {
        signUp("set.avatar@example.com", "Ann");
        // Sets all three picture sizes with no callback, so the user has an avatar to delete.
        MyProfileInteractorImpl.getInstance().updateUserProfilePicture("a.png", "a2.png", "a4.png", null);
        MXStackActivity avatar = stack(ProfileAvatarFragment.class, null);
        click(avatar, R.id.btn_delete_photo);

        // After the delete, either a null or an empty 4x picture counts as no avatar.
        assertTrue(me().getPicture4x() == null || me().getPicture4x().isEmpty());
    }

    @Test
    public void emailVerificationAfterSignUpChangesTheEmailAndGoesOnToTheAvatar() {
        // Signs up through the screens rather than TestSupport. The sign-up form is opened from
        // the login screen, submitting it starts the main screen, and the main screen starts email
        // verification.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_goto_signup).performClick();
        type(login, R.id.edit_email, "set.verify@example.com");
        type(login, R.id.edit_password, "secret12");
        click(login, R.id.btn_signup);
        MainActivity main = follow(shadowOf(login).getNextStartedActivity(), MainActivity.class);
        EmailVerificationActivity verify = follow(shadowOf(main).getNextStartedActivity(),
                EmailVerificationActivity.class);
        // The verification screen names the address the mail was sent to.
        assertEquals("set.verify@example.com",
                ((TextView) verify.findViewById(R.id.tv_sent_email_info_2)).getText().toString());

        click(verify, R.id.change_email_btn);
        // The change-email prompt is a dialog fragment, and findDialog locates it wherever it was
        // added.
        android.support.v4.app.DialogFragment dialog = findDialog(verify);
        ((EditText) dialog.getDialog().findViewById(R.id.editText)).setText("set.verify2@example.com");
        ((android.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                .performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the new address changes the current user's email at once.
        assertEquals("set.verify2@example.com", me().getEmail());

        // Next on the verification screen starts the avatar step. Only the fragment named in the
        // started intent is checked, not which activity hosts it.
        click(verify, R.id.btn_right_text);
        Intent next = shadowOf(verify).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(AddAvatarFragment.class.getName(), next.getStringExtra("primary_fragment_clazz"));
    }

    /**
     * Looks for a DialogFragment among the activity's fragments, then among each fragment's child
     * fragments, and returns the first one found in list order. The null check guards list
     * entries, while a top-level null simply fails instanceof. If no dialog exists anywhere, the
     * search ends in an AssertionError so the test fails with a clear message.
     */
    private static android.support.v4.app.DialogFragment findDialog(android.support.v4.app.FragmentActivity a) {
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof android.support.v4.app.DialogFragment) {
                return (android.support.v4.app.DialogFragment) f;
            }
            if (f != null && f.getChildFragmentManager().getFragments() != null) {
                for (android.support.v4.app.Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (c instanceof android.support.v4.app.DialogFragment) {
                        return (android.support.v4.app.DialogFragment) c;
                    }
                }
            }
        }
        throw new AssertionError("no dialog");
    }

    @Test
    public void addAvatarNextOpensYourPlan() {
        signUp("set.add@example.com", "Ann");
        MXStackActivity add = stack(AddAvatarFragment.class, null);
        // The add-avatar step offers camera and gallery buttons under these labels.
        assertEquals("Camera", ((android.widget.Button) add.findViewById(R.id.take_photo_btn)).getText().toString());
        assertEquals("Gallery", ((android.widget.Button) add.findViewById(R.id.choose_picture_btn)).getText().toString());
        // Next starts the your-plan screen and finishes the add-avatar step.
        click(add, R.id.btn_right_text);
        follow(shadowOf(add).getNextStartedActivity(), YourPlanActivity.class);
        assertTrue(add.isFinishing());
    }

    @Test
    public void orgInvitationAsksForVerificationBeforeJoiningAndDeclineDropsIt() {
        signUp("set.guest@example.com", "Ann");
        // Two accounts are made. The owner is signed in explicitly, so the org is created and the
        // invitation sent from that session, both with null callbacks.
        signUp("set.owner@example.com", "Ann");
        signIn("set.owner@example.com");
        MyProfileInteractorImpl.getInstance().createOrg("Acme", "belrazo-business-free", null);
        String orgId = MyProfileInteractorImpl.getInstance().getOrgId();
        InviteesVO invitees = new InviteesVO();
        invitees.setEmails(new ArrayList<>(Arrays.asList("set.guest@example.com")));
        MyProfileInteractorImpl.getInstance().inviteOrgMembers(invitees, null);
        // Signing out lets the guest log in through the login screen, as the invited user would.
        TestSupport.signOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_email, "set.guest@example.com");
        type(login, R.id.login_password, "secret12");
        click(login, R.id.btn_login);
        // Login can start several screens. Intents are taken off the recorded queue in order until
        // the join-org one appears, and a queue without it leaves null, which follow rejects.
        Intent started = shadowOf(login).getNextStartedActivity();
        while (started != null && !JoinBusinessOrgActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(login).getNextStartedActivity();
        }
        JoinBusinessOrgActivity join = follow(started, JoinBusinessOrgActivity.class);
        // The join screen carries the id of the org the invitation came from.
        assertEquals(orgId, join.getIntent().getStringExtra(JoinBusinessOrgActivity.ARG_ORG_ID));
        // The guest's email is unverified, so Join Now starts email verification instead and the
        // guest does not become an org member.
        click(join, R.id.join_now_btn);
        Intent verify = shadowOf(join).getNextStartedActivity();
        assertEquals(EmailVerificationActivity.class.getName(), verify.getComponent().getClassName());
        assertFalse(MyProfileInteractorImpl.getInstance().isOrgMember());

        // Decline drops the invitation, so accepting it afterwards fails with 404, which Result
        // records in error.
        click(join, R.id.decline_btn);
        Result<Void> accept = new Result<>();
        MyProfileInteractorImpl.getInstance().acceptOrgInvitation(orgId, accept);
        assertEquals(404, accept.error);
    }

    @Test
    public void feedbackIsSentAndTheScreenCloses() {
        signUp("set.feedback@example.com", "Ann");
        MXStackActivity feedback = stack(SendFeedbackFragment.class, null);
        // Text is typed before the send button is checked for VISIBLE, and sending finishes the
        // screen.
        type(feedback, R.id.et_details, "Works well");
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.btn_right_text).getVisibility());
        click(feedback, R.id.btn_right_text);
        assertTrue(feedback.isFinishing());

        // Contact support takes the same steps: details typed, the right button sends, and the
        // screen finishes.
        MXStackActivity support = stack(ContactSupportFragment.class, null);
        type(support, R.id.et_details, "Cannot upload");
        click(support, R.id.btn_right_text);
        assertTrue(support.isFinishing());
    }

    @Test
    public void plansShowTheUsersPlanAndOfferUpgradeForBusiness() {
        signUp("set.plans@example.com", "Ann");
        // A new user's plan shows as the single one, with a history of 30, and Create stays hidden
        // on that plan.
        BillingActivity billing = follow(new Intent(RuntimeEnvironment.getApplication(), BillingActivity.class),
                BillingActivity.class);
        android.support.v7.preference.PreferenceFragmentCompat plans = (android.support.v7.preference.PreferenceFragmentCompat)
                billing.getSupportFragmentManager().findFragmentByTag("billing_fragment");
        android.widget.RadioButton single = (android.widget.RadioButton) billing.findViewById(R.id.radio_single);
        assertTrue(single.isChecked());
        assertEquals("30", plans.findPreference("board_history_max").getSummary().toString());
        assertEquals(View.GONE, billing.findViewById(R.id.btn_create).getVisibility());

        ((android.widget.RadioButton) billing.findViewById(R.id.radio_standard)).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("365", plans.findPreference("board_history_max").getSummary().toString());
        assertEquals(View.VISIBLE, billing.findViewById(R.id.btn_create).getVisibility());

        // Only a verified email may create a business org: the unverified user is told so.
        click(billing, R.id.btn_create);
        // The refusal arrives as an MXAlertDialog activity, the next screen that billing started.
        Intent alert = shadowOf(billing).getNextStartedActivity();
        assertEquals(com.belrazo.binder.ui.util.MXAlertDialog.class.getName(), alert.getComponent().getClassName());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void yourPlanComparesPlans() {
        signUp("set.yourplan@example.com", "Ann");
        YourPlanActivity plan = follow(new Intent(RuntimeEnvironment.getApplication(), YourPlanActivity.class),
                YourPlanActivity.class);
        // Compare opens the plans screen, which is built from the intent Your plan recorded.
        assertEquals(View.VISIBLE, plan.findViewById(R.id.btn_compare_plan).getVisibility());
        click(plan, R.id.btn_compare_plan);
        // The plans screen opens while Your plan is still alive, and shows the caps of the same plan.
        BillingActivity billing = follow(shadowOf(plan).getNextStartedActivity(), BillingActivity.class);
        android.support.v7.preference.PreferenceFragmentCompat plans = (android.support.v7.preference.PreferenceFragmentCompat)
                billing.getSupportFragmentManager().findFragmentByTag("billing_fragment");
        assertEquals("30", String.valueOf(plans.findPreference("board_history_max").getSummary()));
        // Each of the plan's five cap lines, with its name, starts on the first screen of a phone.
        java.util.List<String> caps = new ArrayList<>();
        // A row counts when it holds a progress view and its top is above the list's bottom edge,
        // so a row cut off by that edge still counts.
        for (int i = 0; i < plans.getListView().getChildCount(); i++) {
            View row = plans.getListView().getChildAt(i);
            if (row.findViewById(R.id.progress) != null && row.getTop() < plans.getListView().getHeight()) {
                caps.add(String.valueOf(((android.widget.TextView) row.findViewById(android.R.id.title)).getText()));
                // The bar writes no figure of its own: the readable value stands beside it, apart from its unit.
                final java.util.List<String> drawn = new ArrayList<>();
                // The bar is drawn into a 1080 by 100 bitmap through a Canvas whose drawText
                // records each string instead of painting it. The recorded list must stay empty.
                row.findViewById(R.id.progress).draw(new android.graphics.Canvas(
                        android.graphics.Bitmap.createBitmap(1080, 100, android.graphics.Bitmap.Config.ARGB_8888)) {
                    @Override
                    public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                        drawn.add(text);
                    }
                });
                assertEquals(new ArrayList<String>(), drawn);
                // The unit view's left edge must lie past the summary's right edge, so the value
                // and its unit never overlap.
                assertTrue(row.findViewById(R.id.tv_unit).getLeft() > row.findViewById(android.R.id.summary).getRight());
            }
        }
        // Order matters: exactly five titles, top to bottom as listed.
        assertEquals(Arrays.asList("History", "Integrations", "File Size", "Participants", "minutes"), caps);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void createOrgMakesTheUserOwnerAndInvitesThePickedMembers() {
        // me() is read right after each sign-up, so each ContactInfo is wrapped from the account
        // just made. The founder signs up last and creates the org.
        java.util.List<com.belrazo.binder.ui.vo.ContactInfo<?>> picked = new ArrayList<>();
        for (String email : Arrays.asList("set.member1@example.com", "set.member2@example.com")) {
            signUp(email, "Ann");
            picked.add(com.belrazo.binder.ui.vo.ContactInfo.wrap(me()));
        }
        signUp("set.founder@example.com", "Ann");
        MXStackActivity create = stack(com.belrazo.binder.ui.billing.CreateOrgFragment.class, null);
        android.support.v7.preference.PreferenceFragmentCompat form = (android.support.v7.preference.PreferenceFragmentCompat)
                create.getSupportFragmentManager().getFragments().get(0);
        // The org name goes straight into the form's shared preferences. commit writes
        // synchronously, so the value is stored before the next step.
        form.getPreferenceManager().getSharedPreferences().edit().putString("org_name", "Founders").commit();
        // With one member picked, the form tells why Create is missing.
        com.belrazo.binder.ui.eventbus.BusProvider.getInstance().post(
                new com.belrazo.binder.ui.eventbus.ActionEvent(new ArrayList<>(picked.subList(0, 1)), 138));
        ShadowLooper.idleMainLooper();
        assertTrue(TestSupport.texts(form.getListView()).contains("A team needs at least 3 members."));
        assertFalse(create.findViewById(R.id.btn_right_text).isShown());
        // Posting both picked members meets the minimum, and the form then shows Create.
        com.belrazo.binder.ui.eventbus.BusProvider.getInstance().post(
                new com.belrazo.binder.ui.eventbus.ActionEvent(picked, 138));
        ShadowLooper.idleMainLooper();
        // The add row and each picked member, with name and email, are on the first screen of a phone.
        java.util.List<String> shown = new ArrayList<>();
        // A row counts only when its bottom is within the list's height, that is, when the whole
        // row is on screen.
        for (int i = 0; i < form.getListView().getChildCount(); i++) {
            View row = form.getListView().getChildAt(i);
            if (row.getBottom() <= form.getListView().getHeight()) {
                shown.addAll(TestSupport.texts(row));
            }
        }
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Add Team Members", "Ann Lee",
                "set.member1@example.com", "set.member2@example.com")));
        assertEquals(View.VISIBLE, create.findViewById(R.id.btn_right_text).getVisibility());
        // Your plan's "more info" button is not on the form.
        assertEquals(View.GONE, create.findViewById(R.id.btn_compare_plan).getVisibility());
        // Create builds the org from the form, making the founder its owner under the name typed
        // in.
        click(create, R.id.btn_right_text);

        assertEquals("Founders", MyProfileInteractorImpl.getInstance().getOrgName());
        assertTrue(MyProfileInteractorImpl.getInstance().isOrgOwner());
        // Your plan shows the business plan's caps at once, not only from the next sign-in.
        BillingActivity billing = follow(new Intent(RuntimeEnvironment.getApplication(), BillingActivity.class),
                BillingActivity.class);
        assertEquals("25", String.valueOf(((android.support.v7.preference.PreferenceFragmentCompat) billing
                .getSupportFragmentManager().findFragmentByTag("billing_fragment")).findPreference("session_users_max").getSummary()));
        String orgId = MyProfileInteractorImpl.getInstance().getOrgId();
        // The second picked member signs in and accepts the invitation. done turning true shows
        // that an invitation was sent to that account.
        signIn("set.member2@example.com");
        Result<Void> accept = new Result<>();
        MyProfileInteractorImpl.getInstance().acceptOrgInvitation(orgId, accept);
        assertTrue(accept.done);
    }

    @Test
    public void pickingAPhotoGoesOnOnceTheStoragePermissionIsGranted() {
        signUp("set.permission@example.com", "Ann");
        MXStackActivity avatar = stack(ProfileAvatarFragment.class, null);
        click(avatar, R.id.btn_pick_photo);
        // Picking a photo first asks for a permission, and until it is granted no ACTION_PICK
        // intent is started.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(avatar).getLastRequestedPermission();
        assertNotNull(asked);
        Intent first = shadowOf(avatar).getNextStartedActivity();
        assertTrue(first == null || !Intent.ACTION_PICK.equals(first.getAction()));

        // The grant is applied in the shadow app and then reported to the activity. A new int
        // array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every permission
        // reads as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        avatar.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        ShadowLooper.idleMainLooper();
        // Once the grant arrives, the pending pick goes on and the gallery pick intent is started.
        Intent gallery = shadowOf(avatar).getNextStartedActivity();
        assertNotNull(gallery);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
    }
}
