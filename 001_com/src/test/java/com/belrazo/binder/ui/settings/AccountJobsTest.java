/*
 * Drives the app's screens under Robolectric for account jobs: answering an org invitation from
 * the screen that login opens, removing a contact from its profile, and the caps of the free and
 * business plans. Each test signs users up through TestSupport, builds server state with the
 * profile and contacts interactors, then builds activities, clicks views and idles the main looper
 * so that posted work runs before the assertions. Started screens are found among the intents a
 * shadowed activity recorded and built by hand, as the system would. Every test ends signed out.
 */
package com.belrazo.binder.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.TestSupport;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserContactsInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.model.vo.UserContactVO;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.contacts.ContactsFragment;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.login.LoginActivity;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.calendar.ScheduleMeetFragment;
import com.belrazo.binder.ui.widget.uitableview.view.UIDateTimeTableCellView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Org invitation buttons, removing a contact, and the caps of the user's plan. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Runs after every test, pass or fail, so no session carries over into the next test's
     * sign-ups.
     */
    @After
    public void signOut() {
        TestSupport.signOut();
    }

    /** Builds the screen that an activity started (the last one named cls). */
    private static <A extends Activity> A follow(Activity from, Class<A> cls) {
        // Drains every intent the shadow recorded and keeps the last one whose component class
        // matches. Earlier matches and other screens are thrown away, so a later call on the same
        // activity finds none of them.
        Intent i;
        Intent found = null;
        while ((i = shadowOf(from).getNextStartedActivity()) != null) {
            if (cls.getName().equals(i.getComponent().getClassName())) found = i;
        }
        // setup() takes the activity through create, start and resume, and visible() attaches its
        // window so views measure and take clicks. Idling the looper then runs anything the new
        // screen posted while it started.
        A next = Robolectric.buildActivity(cls, found).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return next;
    }

    /**
     * Searches the view tree depth first for a date-time cell whose title equals the given text.
     * The first match in child order wins, and null comes back when nothing matches. The loop
     * condition checks for a ViewGroup on every pass, so a leaf view simply ends the loop.
     */
    private static UIDateTimeTableCellView cellTitled(android.view.View view, String title) {
        if (view instanceof UIDateTimeTableCellView && title.equals(((UIDateTimeTableCellView) view).getTitle())) {
            return (UIDateTimeTableCellView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            UIDateTimeTableCellView cell = cellTitled(((android.view.ViewGroup) view).getChildAt(i), title);
            if (cell != null) return cell;
        }
        return null;
    }

    @Test
    public void theInvitationShowsLabelledJoinAndDeclineButtonsAndDeclineAnswersIt() {
        TestSupport.signUp("acc.guest@example.com", "Gus");
        TestSupport.signUp("acc.owner@example.com", "Owen");
        // The org is created and the guest invited with null callbacks, so nothing here waits on
        // or checks their answers. The org id is read back for the final accept call.
        MyProfileInteractorImpl.getInstance().createOrg("Acme", "belrazo-business-free", null);
        String orgId = MyProfileInteractorImpl.getInstance().getOrgId();
        InviteesVO invitees = new InviteesVO();
        invitees.setEmails(Collections.singletonList("acc.guest@example.com"));
        MyProfileInteractorImpl.getInstance().inviteOrgMembers(invitees, null);
        // Signing out lets the login screen below start a fresh session for the invited guest.
        TestSupport.signOut();

        // The login screen is only set up, not made visible. performClick still reaches its
        // listeners.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_email)).setText("acc.guest@example.com");
        ((TextView) login.findViewById(R.id.login_password)).setText("secret12");
        login.findViewById(R.id.btn_login).performClick();
        ShadowLooper.idleMainLooper();
        // Login may start several screens, and follow keeps the last join-org intent among them.
        JoinBusinessOrgActivity join = follow(login, JoinBusinessOrgActivity.class);
        assertEquals("Join Now", ((Button) join.findViewById(R.id.join_now_btn)).getText().toString());
        Button decline = (Button) join.findViewById(R.id.decline_btn);
        assertEquals("Decline", decline.getText().toString());
        decline.performClick();
        ShadowLooper.idleMainLooper();

        // Declining closes the join screen. The accept call after it must fail, because the test
        // expects a 404 for an invitation that no longer exists.
        assertTrue(join.isFinishing());
        // A one-element array lets the anonymous callback write the error code. It stays 0 unless
        // onError runs before acceptOrgInvitation returns, so the assertion also needs the
        // callback to be called synchronously.
        int[] error = {0};
        MyProfileInteractorImpl.getInstance().acceptOrgInvitation(orgId, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
            }

            @Override
            public void onError(int errorCode, String message) {
                error[0] = errorCode;
            }
        });
        assertEquals(404, error[0]);
    }

    @Test
    public void aContactRemovedFromItsProfileLeavesTheContactsList() {
        TestSupport.signUp("acc.bob@example.com", "Bob");
        TestSupport.signUp("acc.ann@example.com", "Ann");
        UserContactVO vo = new UserContactVO();
        vo.setEmail("acc.bob@example.com");
        UserContactsInteractorImpl contacts = new UserContactsInteractorImpl();
        contacts.init(SdkFactory.getBinderSdk(), null);
        // The contact is added through TestSupport.await before the list screen is built, so the
        // list's first load can include it.
        TestSupport.await((Interactor.Callback<UserContact> cb) -> contacts.addContact(vo, cb));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class);
        // MXStackActivity hosts the fragment named by this extra as its primary fragment.
        intent.putExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_CLAZZ, ContactsFragment.class.getName());
        // The list's contacts load in a background task: it runs in turn here, not racing the test.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MXStackActivity list = Robolectric.buildActivity(MXStackActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        int bob = -1;
        // Scans the rendered texts of every row for the added contact's display name. The last
        // matching index is kept and clicked, which opens that contact's profile screen.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (TestSupport.texts(rows.getAdapter().getView(i, null, rows)).contains("Bob Lee")) bob = i;
        }
        rows.performItemClick(rows.getAdapter().getView(bob, null, rows), bob, bob);
        ShadowLooper.idleMainLooper();

        MXStackActivity profile = follow(list, MXStackActivity.class);
        ExpandableListView groups = (ExpandableListView) profile.findViewById(android.R.id.list);
        // Group 1 of the profile's expandable list is taken to be the remove row. Its packed group
        // position is turned into the flat list index that performItemClick needs, and no view is
        // passed with the click.
        int remove = groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1));
        groups.performItemClick(null, remove, remove);
        ShadowLooper.idleMainLooper();
        // Removing asks for confirmation in a dialog fragment with this tag, and its positive
        // button carries out the removal.
        AlertDialogFragment confirm = (AlertDialogFragment) profile.getSupportFragmentManager()
                .findFragmentByTag("remove_contact_confirm_dlg");
        ((android.app.AlertDialog) confirm.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The adapter of the original list screen is read again. After the removal it must hold no
        // ContactInfo item at all, and each failure message lists the texts the list shows.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            assertFalse(TestSupport.texts(rows).toString(), rows.getAdapter().getItem(i) instanceof com.belrazo.binder.ui.vo.ContactInfo);
        }
    }

    @Test
    public void aFreeUserHasTheFreePlansCapsAndIsToldWhenAMeetIsLongerThanItsCap() {
        TestSupport.signUp("acc.free@example.com", "Fay");
        // A fresh account is on the free plan: 10 team members, 10 session users and a meet length
        // of 60 * 60000 ms, which is 3,600,000 ms or one hour.
        assertEquals(10, UserCapUtil.getTeamMemberMax());
        assertEquals(10, UserCapUtil.getSessionUserMax());
        assertEquals(60 * 60000L, UserCapUtil.getMeetDurationMax());

        // The app's start registers the exceeded-limit dialogs. The meet is made two hours long.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class);
        intent.putExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_CLAZZ, ScheduleMeetFragment.class.getName());
        MXStackActivity schedule = Robolectric.buildActivity(MXStackActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        // The end time picker answers an hour after the offered end.
        UIDateTimeTableCellView ends = cellTitled(schedule.getWindow().getDecorView(), "Ends");
        java.util.Calendar end = java.util.Calendar.getInstance();
        end.setTime(ends.getDate());
        // Only the hour and minute change, so an offered end of 10:30 becomes 11:30.
        ends.onTimeSet(null, end.get(java.util.Calendar.HOUR_OF_DAY) + 1, end.get(java.util.Calendar.MINUTE), 0);
        // The right title-bar button submits the meet. Because the meet is longer than the cap,
        // the app starts an alert screen, which is read next.
        schedule.findViewById(R.id.btn_right_text).performClick();
        ShadowLooper.idleMainLooper();

        Intent dialog = shadowOf(schedule).getNextStartedActivity();
        assertEquals(MXAlertDialog.class.getName(), dialog.getComponent().getClassName());
        // The alert's extras must name the cap as 1 hour. The whole extras bundle is used as the
        // failure message.
        assertTrue(dialog.getExtras().toString(), dialog.getExtras().toString().contains("1 hour"));
    }

    @Test
    public void joiningABusinessOrgGivesTheBusinessPlansCaps() {
        TestSupport.signUp("acc.biz@example.com", "Bea");
        // The org is created through await, so creation has finished before the caps are read. The
        // test then signs in again and expects the business caps of 25 session users and 100 team
        // members, in place of the free 10 and 10.
        TestSupport.await((Interactor.Callback<Void> cb) -> MyProfileInteractorImpl.getInstance().createOrg("Bizco", "belrazo-business-free", cb));
        TestSupport.signIn("acc.biz@example.com");
        assertEquals(25, UserCapUtil.getSessionUserMax());
        assertEquals(100, UserCapUtil.getTeamMemberMax());
    }
}
