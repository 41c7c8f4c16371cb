/*
 * Exercises meet scheduling and joining end to end under Robolectric. Meets are scheduled through
 * UserMeetsInteractorImpl, and screens are opened by hosting a fragment class inside
 * MXStackActivity. A user's second device is simulated by joining a session directly through
 * MxSessionManager and keeping it in the host field. Many tests sign up one user, host a meet
 * elsewhere, then sign out and sign up another user before acting. The shared before-and-after
 * method resets the sign-in, the hosted session, the dial-in property and the status listener, so
 * no test sees another's state.
 */
package com.belrazo.binder.ui.meet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.belrazo.binder.R;
import com.belrazo.binder.TestSupport;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserMeetsInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.OnParticipantStatusChangeListener;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.calendar.CalendarFragment;
import com.belrazo.binder.ui.calendar.MeetInfoFragment;
import com.belrazo.binder.ui.calendar.MeetJoinFragment;
import com.belrazo.binder.ui.calendar.ScheduleMeetFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.login.LoginActivity;
import com.belrazo.binder.ui.splash.SplashActivity;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.vo.LocalContact;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxSessionCoreImpl;
import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.meetsdk.internal.MxSessionProvider.MxSessionConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scheduled meets started and edited, joined by id or link, and the meet's video, dial-in and status listener. */
@RunWith(RobolectricTestRunner.class)
public class MeetJoinJobsTest {

    /**
     * Counter shared by all tests and appended to sign-up emails. Two sign-ups in one test never
     * repeat an address, even if nanoTime gives the same reading.
     */
    private static int seq;
    /**
     * Session started by hostElsewhere, kept so teardown can quit it. Tests that quit it
     * themselves set it back to null.
     */
    private MxSessionCoreImpl host;

    /**
     * Runs before and after every test. It signs out first, then quits any hosted session, then
     * resets the global dial-in property and the status listener.
     */
    @Before
    @After
    public void signOut() {
        TestSupport.signOut();
        if (host != null) {
            host.quitSession(null);
            host = null;
        }
        System.clearProperty("meetsdk.callin.numbers");
        MXUICustomizer.setOnParticipantStatusChangeListener(null);
    }

    private static String signUp(String name) {
        return TestSupport.signUp(name + "." + System.nanoTime() + "." + (seq++) + "@example.com", name);
    }

    private static UserBinder schedule() {
        // a second ahead, so that the meet falls on today, the day the calendar opens on, even late in the evening
        long start = System.currentTimeMillis() + 1000L;
        // The meet lasts one hour (3600_000 ms) from start. TestSupport.await yields the
        // UserBinder that scheduleMeet hands to its callback.
        return TestSupport.await((Interactor.Callback<UserBinder> cb) -> new UserMeetsInteractorImpl()
                .scheduleMeet("Plan", start, start + 3600_000L, null, "", false, null, cb));
    }

    private static MXStackActivity open(Class<?> fragment, Bundle args) {
        // The fragment is passed by class name, with its argument bundle, as extras of an
        // MXStackActivity intent.
        Intent i = new Intent(ApplicationDelegate.getContext(), MXStackActivity.class);
        i.putExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_CLAZZ, fragment.getName());
        i.putExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_ARGS, args);
        // setup and visible take the activity through its lifecycle and attach its window, so
        // views can be found and clicked. Idling then runs any work posted during start-up.
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class, i).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Runs the meet on another device of the signed-in user: a scheduled meet's binder, or null for an ad-hoc meet. */
    private MxSessionCoreImpl hostElsewhere(String meetBinderId) {
        MxSessionConfig cfg = new MxSessionConfig();
        cfg.meetBinderId = meetBinderId;
        MxSessionManager.getInstance().joinSessionWithAccountForApp(RuntimeEnvironment.getApplication(),
                SdkFactory.getBinderSdk(), cfg, null, new ApiCallback<MxSessionCoreImpl>() {
                    @Override
                    public void onCompleted(MxSessionCoreImpl session) {
                        host = session;
                    }

                    @Override
                    public void onFailed(SessionError error) {
                    }
                });
        // Returns the field rather than a value from the callback, so the result is null unless
        // onCompleted has already run by this point.
        return host;
    }

    /** Types the id into the Join Meet screen and joins; gives the screen that opens. */
    private static Intent joinById(String id) {
        Bundle args = new Bundle();
        args.putInt(MeetJoinFragment.ARG_MEET_TYPE, 2);
        MXStackActivity join = open(MeetJoinFragment.class, args);
        ((EditText) join.findViewById(R.id.et_meet_number)).setText(id);
        join.findViewById(R.id.btn_action).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(join).getNextStartedActivity();
        // The next screen may be recorded on the join screen or on the application, so both are
        // checked in that order. An alert for a refused id is read the same way.
        return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static LiveMeetActivity startMeetNow() {
        Bundle args = new Bundle();
        args.putInt(MeetJoinFragment.ARG_MEET_TYPE, 1);
        MXStackActivity start = open(MeetJoinFragment.class, args);
        start.findViewById(R.id.btn_action).performClick();
        ShadowLooper.idleMainLooper();
        // Builds the meet screen from the intent the start button launched, since Robolectric only
        // records it.
        LiveMeetActivity meet = Robolectric.buildActivity(LiveMeetActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return meet;
    }

    @Test
    public void calendarStartsAScheduledMeetUnderItsKey() {
        signUp("Ann");
        UserBinder meet = schedule();
        MXStackActivity calendar = open(CalendarFragment.class, CalendarFragment.newInstance().getArguments());
        ListAdapter rows = ((android.widget.ListView) calendar.findViewById(android.R.id.list)).getAdapter();
        View start = null;
        // Keeps the action button of the last UserBinder row. With one scheduled meet that is its
        // row; rows of other types are skipped.
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof UserBinder) {
                start = rows.getView(i, null, (ViewGroup) calendar.findViewById(android.R.id.list)).findViewById(R.id.btn_action);
            }
        }
        assertEquals(calendar.getString(R.string.Start), ((android.widget.TextView) start).getText().toString());
        start.performClick();
        ShadowLooper.idleMainLooper();
        // Starting from the calendar makes the meet id LiveMeetManager reports equal the scheduled
        // binder's session key.
        assertEquals(meet.getSessionKey(), LiveMeetManager.getInst().getMeetId());
        assertEquals(LiveMeetActivity.class.getName(), shadowOf(calendar).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherUserJoinsAMeetByItsId() {
        signUp("Ben");
        // The first user hosts the scheduled meet from another session and then signs out. The
        // second user therefore joins a meet that is actually running.
        hostElsewhere(schedule().getBinderId());
        TestSupport.signOut();
        signUp("Cat");
        Intent next = joinById(host.getSessionId());
        assertEquals(LiveMeetActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(host.getSessionId(), LiveMeetManager.getInst().getMeetId());
        // Two participants: the hosting session and the user who just joined.
        assertEquals(2, host.getParticipants().size());
        // Joining by id also puts the meet on the joiner's calendar.
        assertTrue(calendar().contains("Plan"));
    }

    @Test
    public void unknownAndEndedMeetIdsAreRefusedAndLeaveNoMembership() {
        signUp("Dan");
        // An ad-hoc meet is started and quit at once, so its id refers to an ended meet.
        MxSessionCoreImpl adHoc = hostElsewhere(null);
        String ended = adHoc.getSessionId();
        adHoc.quitSession(null);
        // hostElsewhere stores the scheduled session in host. It is quit and cleared here so
        // teardown does not quit it again.
        String scheduled = hostElsewhere(schedule().getBinderId()).getSessionId();
        host.quitSession(null);
        host = null;
        TestSupport.signOut();
        signUp("Eli");
        // Three refusals in turn. An id no meet has gets the check-the-id message, while the ended
        // ad-hoc id and the quit scheduled meet both get the meet-ended message.
        Intent alert = joinById("123456789");
        assertEquals(MXAlertDialog.class.getName(), alert.getComponent().getClassName());
        assertEquals(ApplicationDelegate.getString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again),
                alert.getStringExtra("@alert_dialog_param_message@"));
        alert = joinById(ended);
        assertEquals(ApplicationDelegate.getString(R.string.Meet_ended), alert.getStringExtra("@alert_dialog_param_message@"));
        alert = joinById(scheduled);
        assertEquals(ApplicationDelegate.getString(R.string.Meet_ended), alert.getStringExtra("@alert_dialog_param_message@"));
        // After the refusals no meet is running and the joiner's calendar is empty, so none of the
        // attempts made them a member.
        assertFalse(LiveMeetManager.getInst().isMeetInProgress());
        assertTrue(calendar().isEmpty());
    }

    /** What the signed-in user's calendar lists. */
    private static List<String> calendar() {
        return TestSupport.texts(open(CalendarFragment.class, CalendarFragment.newInstance().getArguments())
                .findViewById(android.R.id.list));
    }

    @Test
    public void editingTheTopicKeepsTheTimes() {
        signUp("Eve");
        UserBinder meet = schedule();
        long start = meet.getScheduledStartTime();
        long end = meet.getScheduledEndTime();
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(meet);
        Bundle args = new Bundle();
        args.putParcelable(UserBinderVO.KEY, Parcels.wrap(vo));
        MXStackActivity info = open(MeetInfoFragment.class, args);
        // The topic field is found by its current text, searching the whole decor view.
        EditText topic = editWith(info.getWindow().getDecorView(), "Plan");
        topic.setText("Plan B");
        info.findViewById(R.id.btn_right_text).performClick();
        ShadowLooper.idleMainLooper();
        // Reads the meet again by its object id and id to check what was saved: the new topic,
        // with start and end unchanged.
        UserBinder saved = new UserBinder(meet.getObjectId(), meet.getId());
        assertEquals("Plan B", saved.getName());
        assertEquals(start, saved.getScheduledStartTime());
        assertEquals(end, saved.getScheduledEndTime());
    }

    /**
     * Depth-first and pre-order: the view itself is tested first, then each child in order, and
     * the first match wins. It returns null when no EditText shows exactly the text. For a view
     * that is not a ViewGroup, the loop condition is false at once.
     */
    private static EditText editWith(View view, String text) {
        if (view instanceof EditText && text.equals(((EditText) view).getText().toString())) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editWith(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void meetLinkOpenedSignedOutJoinsWithoutAnAccount() {
        signUp("Fay");
        hostElsewhere(schedule().getBinderId());
        TestSupport.signOut();
        // The session id travels as the sessioncode query parameter of a view intent aimed at
        // SplashActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("belrazo://?sessioncode=" + host.getSessionId()));
        link.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        Intent toLogin = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // The login screen is built from the intent the splash screen started. The join is then
        // checked: the meet id matches, the session has two participants, and the meet screen is
        // started next.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(host.getSessionId(), LiveMeetManager.getInst().getMeetId());
        assertEquals(2, host.getParticipants().size());
        assertEquals(LiveMeetActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cameraShowsTheOwnVideoAndASecondTapTheParticipants() {
        signUp("Gil");
        LiveMeetActivity meet = startMeetNow();
        // The first tap starts the user's own video and shows a tile with the user's name. The
        // second tap puts ParticipantGridFragment into the meet panel container.
        meet.findViewById(R.id.btn_meet_video).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(LiveMeetManager.getInst().isMyVideoStarted());
        assertTrue(TestSupport.texts(meet.findViewById(R.id.fl_video_container)).contains("Gil Lee"));
        meet.findViewById(R.id.btn_meet_video).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(meet.getSupportFragmentManager().findFragmentById(R.id.MX_RootView).getChildFragmentManager()
                .findFragmentById(R.id.meet_panel_container) instanceof com.belrazo.binder.ui.meet.participant.ParticipantGridFragment);
    }

    @Test
    public void anEmailInviteeWithoutAnAccountGetsTheMeetOnSigningUp() {
        signUp("Hal");
        String email = "nobody." + System.nanoTime() + "@example.com";
        LocalContact contact = new LocalContact();
        contact.setEmail(email);
        ArrayList<Object> invitees = new ArrayList<>();
        invitees.add(contact);
        Bundle args = new Bundle();
        args.putString(ScheduleMeetFragment.ARG_INPUT_TOPIC, "Intro");
        // Scheduling from an existing board, with one local contact carrying only an email,
        // invites someone who has no account yet.
        args.putInt(ScheduleMeetFragment.ARG_SCHEDULE_TYPE, ScheduleMeetFragment.SCHEDULE_FROM_EXISTING_BOARD);
        args.putParcelable(ScheduleMeetFragment.ARG_LOCAL_INVITEES, Parcels.wrap(invitees));
        open(ScheduleMeetFragment.class, args).findViewById(R.id.btn_right_text).performClick();
        ShadowLooper.idleMainLooper();
        UserBinder meet = null;
        for (UserBinder b : TestSupport.await((Interactor.Callback<java.util.Collection<UserBinder>> cb) ->
                new com.belrazo.binder.model.interactor.UserBindersInteractorImpl().retrieveBinders(true, cb))) {
            // Keeps the last retrieved binder that is a meet.
            meet = b.isMeet() ? b : meet;
        }
        List<String> members = new ArrayList<>();
        for (BinderMember m : meet.getInnerBinder().getMembers()) {
            members.add(m.getEmail() + " " + m.getStatus());
        }
        // The failure message prints every member as email and status, so a mismatch shows what
        // the invitee entry looked like.
        assertTrue(members.toString(), members.contains(email + " 10"));

        TestSupport.signOut();
        // Signing up with the invited email brings the meet to the new account. The first binder
        // it retrieves has the topic and the status recorded for the invitee.
        TestSupport.signUp(email, "Ivy");
        UserBinder invited = new UserBinder(SdkFactory.getBinderSdk().getUserId(), TestSupport.await((Interactor.Callback<java.util.Collection<UserBinder>> cb) ->
                new com.belrazo.binder.model.interactor.UserBindersInteractorImpl().retrieveBinders(true, cb)).iterator().next().getId());
        assertEquals("Intro", invited.getName());
        assertEquals(10, invited.getStatus());
    }

    @Test
    public void statusListenerHearsAGuestJoinAndLeave() {
        signUp("Jon");
        UserBinder meet = schedule();
        // The meet is started before the listener is set, so only the guest's join and leave are
        // heard.
        LiveMeetManager.getInst().startScheduledMeet(meet, null);
        ShadowLooper.idleMainLooper();
        final List<String> heard = new ArrayList<>();
        MXUICustomizer.setOnParticipantStatusChangeListener(new OnParticipantStatusChangeListener() {
            @Override
            public void onParticipantJoined(String binderId, String meetId, String userId) {
                heard.add("joined " + binderId + " " + meetId + " " + userId);
            }

            @Override
            public void onParticipantLeft(String binderId, String meetId, String userId) {
                heard.add("left " + binderId + " " + meetId + " " + userId);
            }
        });
        MxSessionConfig cfg = new MxSessionConfig();
        cfg.sessionId = meet.getSessionKey();
        cfg.username = "Guest";
        // One-element array so the anonymous callback can store the session, since a local
        // variable it captures must be effectively final.
        final MxSession[] guest = {null};
        MxSessionManager.getInstance().joinSessionAsAnonymousForApp(RuntimeEnvironment.getApplication(), null, cfg, null,
                new ApiCallback<MxSession>() {
                    @Override
                    public void onCompleted(MxSession session) {
                        guest[0] = session;
                    }

                    @Override
                    public void onFailed(SessionError error) {
                    }
                });
        // The participant id is read before quitting, and idling then delivers the leave event.
        String id = ((MxSessionCoreImpl) guest[0]).getMyself().getParticipantId();
        ((MxSessionCoreImpl) guest[0]).quitSession(null);
        ShadowLooper.idleMainLooper();
        String ids = meet.getBinderId() + " " + meet.getSessionKey() + " " + id;
        // Each event reads as verb, binder id, session key and participant id. For binder B, key K
        // and participant P, the list prints as [joined B K P, left B K P].
        assertEquals("[joined " + ids + ", left " + ids + "]", heard.toString());
    }

    @Test
    public void dialInShowsTheNumbersThatTheSettingNames() {
        // The setting holds name=number pairs separated by semicolons. With two pairs, the dial-in
        // dialog lists two entries.
        System.setProperty("meetsdk.callin.numbers", "Springfield=+1 555 0100;Ogdenville=+1 555 0199");
        signUp("Kim");
        LiveMeetActivity meet = startMeetNow();
        meet.findViewById(R.id.btn_meet_audio).performClick();
        ShadowLooper.idleMainLooper();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        // Clicking an entry starts a separate dial-in screen. It is built from the recorded
        // intent, and its visible texts must include the first pair's name and number.
        dialog.getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(meet).getNextStartedActivity();
        assertNotNull(next);
        MXStackActivity dialIn = Robolectric.buildActivity(MXStackActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        List<String> shown = TestSupport.texts(dialIn.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Springfield") && shown.contains("+1 555 0100"));
    }
}
