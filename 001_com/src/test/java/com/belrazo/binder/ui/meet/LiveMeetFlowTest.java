/*
 * Runs the live meet screens end to end under Robolectric. Tests sign up a user, open the meet
 * join fragment inside MXStackActivity and click through to LiveMeetActivity. They then check the
 * LiveMeetManager singleton, the views it drives and the Intents it starts. Helpers build the
 * stack Intent, start a meet and reach the panel and side lists, while menuFor drives a list's
 * context menu through reflection and proxies. Other participants, including a host, join sessions
 * directly through MxSessionManager; state lives in singletons, so the @After hook signs out.
 */
package com.belrazo.binder.ui.meet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.TestSupport;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.calendar.MeetJoinFragment;
import com.belrazo.binder.ui.common.MXStackActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, join, run and leave a meet from the screens that open it. */
@RunWith(RobolectricTestRunner.class)
public class LiveMeetFlowTest {

    @After
    public void signOut() {
        TestSupport.signOut();
    }

    /**
     * Builds the Intent that makes MXStackActivity host MeetJoinFragment: the fragment class name,
     * an argument bundle carrying the meet type, and the tag it is added under. Type 1 is what
     * startMeetNow passes; type 2 is used with a typed meet id.
     */
    private static MXStackActivity openMeetJoin(int type) {
        Bundle args = new Bundle();
        args.putInt(MeetJoinFragment.ARG_MEET_TYPE, type);
        Intent i = new Intent(ApplicationDelegate.getContext(), MXStackActivity.class);
        i.putExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_CLAZZ, MeetJoinFragment.class.getName());
        i.putExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_ARGS, args);
        i.putExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_TAG, MeetJoinFragment.TAG);
        return Robolectric.buildActivity(MXStackActivity.class, i).setup().get();
    }

    /** Starts a meet from the Meet Now screen and returns the meet screen it opens. */
    private static LiveMeetActivity startMeetNow() {
        MXStackActivity stack = openMeetJoin(1);
        stack.findViewById(R.id.btn_action).performClick();
        ShadowLooper.idleMainLooper();
        // The started Intent is reused to build the meet screen, so any extras the join screen set
        // reach LiveMeetActivity unchanged.
        Intent next = shadowOf(stack).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LiveMeetActivity.class.getName(), next.getComponent().getClassName());
        LiveMeetActivity meet = Robolectric.buildActivity(LiveMeetActivity.class, next).setup().get();
        // Idles again because the meet screen posts its own setup after creation.
        ShadowLooper.idleMainLooper();
        return meet;
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void meetNowStartsTheMeetAndOpensTheMeetScreen() {
        TestSupport.signUp(TestSupport.email("Ann"), "Ann");
        LiveMeetActivity meet = startMeetNow();
        assertTrue(LiveMeetManager.getInst().isMeetInProgress());
        assertNotNull(meet.getSupportFragmentManager().findFragmentById(R.id.MX_RootView));
        // The meet link reads on one line of a phone's top bar, not broken mid-address.
        View root = meet.getWindow().getDecorView();
        // Converts 360 dp to pixels; at density 1.0 the root is laid out exactly 360 px wide and
        // 720 px tall.
        int width = (int) (360 * meet.getResources().getDisplayMetrics().density);
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2 * width, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, 2 * width);
        // getLineCount only means something after measure and layout, which is why the decor view
        // is laid out by hand first.
        assertEquals(1, ((android.widget.TextView) meet.findViewById(R.id.tv_meet_link)).getLineCount());
    }

    private static LiveMeetFragment meetFragment(LiveMeetActivity meet) {
        // The meet fragment is the one attached at MX_RootView; its child panels are reached
        // through its child fragment manager.
        return (LiveMeetFragment) meet.getSupportFragmentManager().findFragmentById(R.id.MX_RootView);
    }

    @Test
    public void hostLeavingEndsTheMeet() {
        TestSupport.signUp(TestSupport.email("Eve"), "Eve");
        LiveMeetActivity meet = startMeetNow();
        android.widget.Button leave = (android.widget.Button) meet.findViewById(R.id.btn_meet_leave);
        // The user who started the meet sees the end label on this button, so clicking it is
        // expected to end the meet, not only close the screen.
        assertEquals(meet.getString(R.string.meet_end), leave.getText().toString());
        leave.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(LiveMeetManager.getInst().isMeetInProgress());
        assertTrue(meet.isFinishing());
    }

    @Test
    public void joinByIdEntersTheScheduledMeet() {
        TestSupport.signUp(TestSupport.email("Joe"), "Joe");
        long now = System.currentTimeMillis();
        // The scheduled meet runs from now for one hour (3,600,000 ms); its session key is what
        // the user types to join.
        String key = TestSupport.await((Interactor.Callback<com.belrazo.binder.model.entity.UserBinder> cb) ->
                new com.belrazo.binder.model.interactor.UserMeetsInteractorImpl().scheduleMeet("Plan", now, now + 3600000L,
                        null, null, false, null, cb)).getSessionKey();
        MXStackActivity stack = openMeetJoin(2);
        ((EditText) stack.findViewById(R.id.et_meet_number)).setText(key);
        stack.findViewById(R.id.btn_action).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(stack).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LiveMeetActivity.class.getName(), next.getComponent().getClassName());
        // The typed key becomes the manager's current meet id, proving the join used it.
        assertEquals(key, LiveMeetManager.getInst().getMeetId());
    }

    @Test
    public void participantsPanelListsTheRoster() {
        TestSupport.signUp(TestSupport.email("Pia"), "Pia");
        LiveMeetActivity meet = startMeetNow();
        android.widget.AbsListView grid = panelList(meet);
        // getView with a null convertView inflates a fresh cell for the first participant; its
        // name must sit directly inside the bottom bar.
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals(R.id.bottom_bar, ((View) cell.findViewById(R.id.tv_username).getParent()).getId());
        meet.findViewById(R.id.btn_meet_participants).performClick();
        ShadowLooper.idleMainLooper();
        // The participants button fills the side container with a list; the lookup stays inside
        // that container so the panel grid's list is not found instead.
        android.widget.AbsListView list = (android.widget.AbsListView) meet.findViewById(R.id.meet_side_container)
                .findViewById(android.R.id.list);
        assertNotNull(list);
        assertTrue(list.getAdapter().getCount() >= 1);
        // A participant's avatar lies beside the name, not above it.
        View row = list.getAdapter().getView(0, null, list);
        // Width is fixed at 1080 px and height left unspecified, so the row takes its natural
        // height before positions are compared.
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 1080, row.getMeasuredHeight());
        // Beside means the title's container starts at or after the avatar's right edge; a stacked
        // layout would start left of that edge.
        assertTrue(((View) row.findViewById(R.id.tv_title).getParent()).getLeft() >= row.findViewById(R.id.iv_avatar).getRight());
    }

    @Test
    public void chatSendsAMessageIntoTheMeet() {
        TestSupport.signUp(TestSupport.email("Cal"), "Cal");
        LiveMeetActivity meet = startMeetNow();
        meet.findViewById(R.id.btn_meet_chat).performClick();
        ShadowLooper.idleMainLooper();
        android.view.View side = meet.findViewById(R.id.meet_side_container);
        ((EditText) side.findViewById(R.id.et_comments)).setText("hello all");
        // Sending goes through the meet's chat provider, so the message count is read from the
        // manager rather than from the list.
        side.findViewById(R.id.btn_send).performClick();
        ShadowLooper.idleMainLooper();
        java.util.List<com.belrazo.meetsdk.ChatMessage> msgs = LiveMeetManager.getInst().getChatProvider().getMessages();
        assertEquals(1, msgs.size());
        android.widget.ListView list = (android.widget.ListView) side.findViewById(android.R.id.list);
        View own = list.getAdapter().getView(0, null, list);
        assertEquals("hello all", ((android.widget.TextView) own.findViewById(R.id.tv_talk_content)).getText().toString());
        // The sender's own message hides the actor name; a visible name would mean the row was
        // drawn as someone else's.
        assertEquals(View.GONE, own.findViewById(R.id.tv_actor_name).getVisibility());
    }

    @Test
    public void recordingStateShowsOnTheMeetScreen() {
        TestSupport.signUp(TestSupport.email("Rey"), "Rey");
        LiveMeetActivity meet = startMeetNow();
        // Sets the status straight on the manager and idles, so the screen's posted update shows
        // the recording label.
        LiveMeetManager.getInst().setRecordingStatus(com.belrazo.meetsdk.internal.MxSessionProvider.MxRecordingStatus.STARTED);
        ShadowLooper.idleMainLooper();
        assertEquals(android.view.View.VISIBLE, meet.findViewById(R.id.tv_meet_recording).getVisibility());
    }

    @Test
    public void floatButtonLeavesTheFullScreen() {
        TestSupport.signUp(TestSupport.email("Flo"), "Flo");
        LiveMeetActivity meet = startMeetNow();
        meet.findViewById(R.id.btn_meet_float).performClick();
        ShadowLooper.idleMainLooper();
        // Floating only finishes the full-screen activity; the meet itself must stay in progress.
        assertTrue(meet.isFinishing());
        assertTrue(LiveMeetManager.getInst().isMeetInProgress());
    }

    private static android.widget.AbsListView panelList(LiveMeetActivity meet) {
        // Looks up the list inside the panel container only, so the side container's list is never
        // returned.
        return (android.widget.AbsListView) meet.findViewById(R.id.meet_panel_container).findViewById(android.R.id.list);
    }

    @Test
    public void inviteFromTheGridSendsTheInvitation() {
        TestSupport.signUp(TestSupport.email("Ivy"), "Ivy");
        LiveMeetActivity meet = startMeetNow();
        android.widget.AbsListView grid = panelList(meet);
        int pos = -1;
        // The invite cell is found by identity against the adapter's INVITE_BUTTON item; if
        // several matched, the last one wins.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i) == com.belrazo.binder.ui.meet.participant.ParticipantsGridAdapter.INVITE_BUTTON) {
                pos = i;
            }
        }
        // Clicking with a null view relies on the grid's item click listener not needing the view.
        grid.performItemClick(null, pos, pos);
        Intent invite = shadowOf(meet).getNextStartedActivity();
        // The invite type may arrive inside the stack's argument bundle or as a plain extra; the
        // test accepts either and expects 5.
        assertEquals(5, invite.getBundleExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_ARGS) != null
                ? invite.getBundleExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_ARGS).getInt("invite_type")
                : invite.getIntExtra("invite_type", 0));

        com.belrazo.binder.ui.vo.LocalContact contact = new com.belrazo.binder.ui.vo.LocalContact();
        contact.setEmail("guest.ivy@example.com");
        java.util.List<com.belrazo.binder.ui.vo.ContactInfo<?>> invitees = new java.util.ArrayList<>();
        invitees.add(new com.belrazo.binder.ui.vo.ContactInfo<>(contact));
        // Plays the invite picker's result: one email contact, posted on the meet bus as an
        // ActionEvent with code 137.
        MxMeetBusProvider.post(new com.belrazo.binder.ui.eventbus.ActionEvent(invitees, 137));
        ShadowLooper.idleMainLooper();
        // After idling, the roster holds two people: the user and the invited email.
        assertEquals(2, LiveMeetManager.getInst().getAllParticipants().size());
        assertEquals(meet.getString(R.string.meet_invite_sent), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void audioButtonJoinsVoipWhenNoDialInNumbers() {
        TestSupport.signUp(TestSupport.email("Aud"), "Aud");
        LiveMeetActivity meet = startMeetNow();
        meet.findViewById(R.id.btn_meet_audio).performClick();
        ShadowLooper.idleMainLooper();
        android.support.v7.app.AlertDialog dialog =
                (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // With no dial-in numbers the audio dialog offers a single choice; clicking position 0
        // joins voice over the internet, after which the button reads Mute.
        assertEquals(1, dialog.getListView().getAdapter().getCount());
        dialog.getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(meet.getString(R.string.Mute), ((android.widget.Button) meet.findViewById(R.id.btn_meet_audio)).getText().toString());
    }

    @Test
    public void audioAndVideoSwitchesJoinAudioAndTurnTheCameraOn() {
        TestSupport.signUp(TestSupport.email("Swi"), "Swi");
        MXStackActivity stack = openMeetJoin(1);
        // Both switches are flipped before starting, so the meet screen must open with audio
        // joined and the camera running.
        stack.findViewById(R.id.switch_audio_on).performClick();
        stack.findViewById(R.id.switch_video_on).performClick();
        stack.findViewById(R.id.btn_action).performClick();
        ShadowLooper.idleMainLooper();
        LiveMeetActivity meet = Robolectric.buildActivity(LiveMeetActivity.class, shadowOf(stack).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(meet.getString(R.string.Mute), ((android.widget.Button) meet.findViewById(R.id.btn_meet_audio)).getText().toString());
        assertTrue(LiveMeetManager.getInst().isMyVideoStarted());
        assertTrue(((android.widget.ToggleButton) meet.findViewById(R.id.btn_meet_video)).isChecked());
    }

    @Test
    public void dialInScreenShowsTheMeetIdWithoutNumbers() {
        TestSupport.signUp(TestSupport.email("Dia"), "Dia");
        // A meet must be running so DialInFragment has a meet id to show; the returned screen is
        // not needed.
        startMeetNow();
        Intent i = new Intent(ApplicationDelegate.getContext(), MXStackActivity.class);
        i.putExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_CLAZZ, com.belrazo.binder.ui.meet.telephony.DialInFragment.class.getName());
        MXStackActivity stack = Robolectric.buildActivity(MXStackActivity.class, i).setup().get();
        ShadowLooper.idleMainLooper();
        // Spaces are stripped because the shown id may be grouped for reading, while the manager
        // holds it as one string.
        String shown = ((android.widget.TextView) stack.findViewById(R.id.tv_meet_id)).getText().toString().replace(" ", "");
        assertEquals(LiveMeetManager.getInst().getMeetId(), shown);
    }

    @Test
    public void sharedPageShowsInTheMeetAndTheShareButtonStopsIt() {
        TestSupport.signUp(TestSupport.email("Sha"), "Sha");
        LiveMeetActivity meet = startMeetNow();
        // Starts a whiteboard share named Board straight on the manager, without a callback.
        LiveMeetManager.getInst().startShareWhiteBoard("Board", null);
        ShadowLooper.idleMainLooper();
        assertTrue(LiveMeetManager.getInst().isFileSharingStarted());
        // While sharing, the meet fragment's panel container holds a LiveSharingFragment; once the
        // share button stops it, that panel must be replaced.
        assertTrue(meetFragment(meet).getChildFragmentManager().findFragmentById(R.id.meet_panel_container)
                instanceof LiveSharingFragment);
        meet.findViewById(R.id.btn_meet_share).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(LiveMeetManager.getInst().isFileSharingStarted());
        assertFalse(meetFragment(meet).getChildFragmentManager().findFragmentById(R.id.meet_panel_container)
                instanceof LiveSharingFragment);
    }

    @Test
    public void screenShareSwitchesTheMeetToTheFloatingView() {
        TestSupport.signUp(TestSupport.email("Scr"), "Scr");
        LiveMeetActivity meet = startMeetNow();
        // A one-element array lets the anonymous callback record success; onFailed leaves it
        // false, so the assertion below fails.
        final boolean[] ok = {false};
        LiveMeetManager.getInst().startScreenShare(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                ok[0] = true;
            }

            @Override
            public void onFailed(com.belrazo.meetsdk.SessionError error) {
            }
        });
        ShadowLooper.idleMainLooper();
        assertTrue(ok[0]);
        assertTrue(LiveMeetManager.getInst().isScreenSharingStarted());
        // Screen sharing finishes the full-screen activity, leaving the meet to the floating view.
        assertTrue(meet.isFinishing());
    }

    @Test
    public void hostAppStartListenerGetsTheMeetId() {
        TestSupport.signUp(TestSupport.email("Hal"), "Hal");
        // Holds the binder id and meet id the listener receives, in that order.
        final String[] got = new String[2];
        com.belrazo.binder.sdk.MXUICustomizer.setOnStartMeetListener(new com.belrazo.binder.sdk.OnStartMeetListener() {
            @Override
            public void onStartMeetDone(String binderId, String meetId) {
                got[0] = binderId;
                got[1] = meetId;
            }

            @Override
            public void onStartMeetFailed(int errCode, String errMsg) {
            }
        });
        // The listener is global to MXUICustomizer, so finally clears it even when an assertion
        // fails, keeping it away from other tests.
        try {
            MXStackActivity stack = openMeetJoin(1);
            stack.findViewById(R.id.btn_action).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(LiveMeetManager.getInst().getMeetId(), got[1]);
            // Takes the first binder retrieved; the new user is expected to own only the meet's
            // binder, so its id must match the one reported.
            com.belrazo.binder.model.entity.UserBinder meet = TestSupport.await((Interactor.Callback<java.util.Collection<com.belrazo.binder.model.entity.UserBinder>> cb) ->
                    new com.belrazo.binder.model.interactor.UserBindersInteractorImpl().retrieveBinders(true, cb)).iterator().next();
            assertEquals(meet.getBinderId(), got[0]);
            // With the listener set, the join screen reports the meet to it and starts no meet
            // screen.
            assertEquals(null, shadowOf(stack).getNextStartedActivity());
        } finally {
            com.belrazo.binder.sdk.MXUICustomizer.setOnStartMeetListener(null);
        }
    }

    /** Opens the roster's long-press menu on a row, runs the item {@code pick} and returns the item ids offered. */
    private static java.util.List<Integer> menuFor(android.widget.ListView list, int position, int pick,
            android.support.v4.app.Fragment fragment) {
        // The menu info carries the row position; every item created returns it, as a real context
        // menu hands it to onContextItemSelected.
        final android.widget.AdapterView.AdapterContextMenuInfo info =
                new android.widget.AdapterView.AdapterContextMenuInfo(null, position, position);
        final java.util.List<android.view.MenuItem> items = new java.util.ArrayList<>();
        final ClassLoader loader = LiveMeetFlowTest.class.getClassLoader();
        // The proxy ContextMenu records only the four-argument add(group, id, order, title) calls;
        // every other method returns null, so the listener must not chain on their results.
        android.view.ContextMenu menu = (android.view.ContextMenu) java.lang.reflect.Proxy.newProxyInstance(loader,
                new Class<?>[]{android.view.ContextMenu.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("add") || args.length != 4) {
                        return null;
                    }
                    final int group = (Integer) args[0];
                    final int id = (Integer) args[1];
                    // Each added item is itself a proxy answering getGroupId, getItemId and
                    // getMenuInfo from the captured values, and null for anything else.
                    android.view.MenuItem item = (android.view.MenuItem) java.lang.reflect.Proxy.newProxyInstance(loader,
                            new Class<?>[]{android.view.MenuItem.class}, (p2, m2, a2) ->
                                    m2.getName().equals("getGroupId") ? (Object) group
                                            : m2.getName().equals("getItemId") ? (Object) id
                                            : m2.getName().equals("getMenuInfo") ? info : null);
                    items.add(item);
                    return item;
                });
        // Reads the list's context menu listener from View's private mListenerInfo and calls it
        // directly, building the menu without a long press.
        org.robolectric.util.ReflectionHelpers.<View.OnCreateContextMenuListener>getField(
                org.robolectric.util.ReflectionHelpers.getField(list, "mListenerInfo"), "mOnCreateContextMenuListener")
                .onCreateContextMenu(menu, list, info);
        java.util.List<Integer> ids = new java.util.ArrayList<>();
        // Collects every offered id in the order added, and hands the item whose id equals pick to
        // the fragment as if the user chose it.
        for (android.view.MenuItem item : items) {
            ids.add(item.getItemId());
            if (item.getItemId() == pick) {
                fragment.onContextItemSelected(item);
            }
        }
        return ids;
    }

    @Test
    public void hostMakesAGuestThePresenterFromTheRoster() {
        TestSupport.signUp(TestSupport.email("Ros"), "Ros");
        LiveMeetActivity meet = startMeetNow();
        // A second, anonymous participant named Guest joins the same session, so the roster has
        // someone besides the user.
        com.belrazo.meetsdk.internal.MxSessionProvider.MxSessionConfig cfg =
                new com.belrazo.meetsdk.internal.MxSessionProvider.MxSessionConfig();
        cfg.sessionId = LiveMeetManager.getInst().getMeetId();
        cfg.username = "Guest";
        com.belrazo.meetsdk.internal.MxSessionManager.getInstance().joinSessionAsAnonymousForApp(
                (android.app.Application) ApplicationDelegate.getContext().getApplicationContext(), null, cfg, null, null);
        ShadowLooper.idleMainLooper();
        meet.findViewById(R.id.btn_meet_participants).performClick();
        ShadowLooper.idleMainLooper();
        android.support.v4.app.Fragment roster = meetFragment(meet).getChildFragmentManager()
                .findFragmentById(R.id.meet_side_container);
        android.widget.ListView list = (android.widget.ListView) roster.getView().findViewById(android.R.id.list);
        int guest = -1;
        // Finds a roster row that is a SessionRoster not marked as myself; the last such row is
        // kept.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof com.belrazo.binder.model.entity.SessionRoster
                    && !((com.belrazo.binder.model.entity.SessionRoster) item).isMyself()) {
                guest = i;
            }
        }
        assertTrue(guest >= 0);
        // Item 1 must be offered for the guest and is run at once; after idling, the user must no
        // longer be presenter.
        assertTrue(menuFor(list, guest, 1, roster).contains(1));
        ShadowLooper.idleMainLooper();
        assertFalse(LiveMeetManager.getInst().isPresenter());
    }

    @Test
    public void floatingIndicatorReturnsToTheMeetScreen() {
        TestSupport.signUp(TestSupport.email("Ret"), "Ret");
        // Overlay permission is granted so the floating view can be shown when leaving full
        // screen.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        LiveMeetActivity meet = startMeetNow();
        meet.findViewById(R.id.btn_meet_audio).performClick();
        ShadowLooper.idleMainLooper();
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getListView().performItemClick(null, 0, 0);
        // Advances the main looper clock 65 seconds after joining audio, so the timer should read
        // 01:05, one minute and five seconds.
        ShadowLooper.idleMainLooper(65, java.util.concurrent.TimeUnit.SECONDS);
        meet.findViewById(R.id.btn_meet_float).performClick();
        ShadowLooper.idleMainLooper();
        com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr floating =
                com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr.getInstance();
        assertTrue(floating.isFloatMode());
        floating.switchToFullScreen();
        // switchToFullScreen starts the meet screen from the application context, so the Intent is
        // read from the Application's shadow; it carries panel_id.
        Intent back = shadowOf((android.app.Application) ApplicationDelegate.getContext()).getNextStartedActivity();
        assertEquals(LiveMeetActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.hasExtra("panel_id"));
        // The timer goes on from the join, not from the rebuilt screen.
        LiveMeetActivity again = Robolectric.buildActivity(LiveMeetActivity.class, back).setup().get();
        assertEquals("01:05", ((android.widget.TextView) again.findViewById(R.id.tv_meet_timer)).getText().toString());
        // Speaker shows again while audio is on, marked as the phone's speaker is.
        android.widget.ToggleButton speaker = (android.widget.ToggleButton) again.findViewById(R.id.btn_meet_speaker);
        assertEquals(View.VISIBLE, speaker.getVisibility());
        assertTrue(speaker.isChecked());
    }

    @Test
    public void meetEndedByTheHostClosesTheAttendeesMeetScreen() {
        TestSupport.signUp(TestSupport.email("Att"), "Att");
        long now = System.currentTimeMillis();
        // The user schedules the meet; another session then joins it with the account as Host, and
        // the callback captures that core session.
        String key = TestSupport.await((Interactor.Callback<com.belrazo.binder.model.entity.UserBinder> cb) ->
                new com.belrazo.binder.model.interactor.UserMeetsInteractorImpl().scheduleMeet("Talk", now, now + 3600000L,
                        null, null, false, null, cb)).getSessionKey();
        com.belrazo.meetsdk.internal.MxSessionProvider.MxSessionConfig cfg =
                new com.belrazo.meetsdk.internal.MxSessionProvider.MxSessionConfig();
        cfg.sessionId = key;
        cfg.username = "Host";
        final com.belrazo.meetsdk.MxSession[] host = {null};
        com.belrazo.meetsdk.internal.MxSessionManager.getInstance().joinSessionWithAccountForApp(
                (android.app.Application) ApplicationDelegate.getContext().getApplicationContext(),
                com.belrazo.binder.model.SdkFactory.getBinderSdk(), cfg, null,
                new com.belrazo.meetsdk.ApiCallback<com.belrazo.meetsdk.internal.MxSessionCoreImpl>() {
                    @Override
                    public void onCompleted(com.belrazo.meetsdk.internal.MxSessionCoreImpl session) {
                        host[0] = session;
                    }

                    @Override
                    public void onFailed(com.belrazo.meetsdk.SessionError error) {
                    }
                });
        MXStackActivity stack = openMeetJoin(2);
        ((EditText) stack.findViewById(R.id.et_meet_number)).setText(key);
        stack.findViewById(R.id.btn_action).performClick();
        ShadowLooper.idleMainLooper();
        LiveMeetActivity meet = Robolectric.buildActivity(LiveMeetActivity.class,
                shadowOf(stack).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        // Having joined by id rather than started the meet, this user sees Leave instead of the
        // end label.
        assertEquals(meet.getString(R.string.Leave),
                ((android.widget.Button) meet.findViewById(R.id.btn_meet_leave)).getText().toString());

        ((com.belrazo.meetsdk.internal.MxSessionCoreImpl) host[0]).forceEndSession(null);
        // Ending the session from the captured host session must end the meet in the manager and
        // finish this user's meet screen.
        ShadowLooper.idleMainLooper();
        assertFalse(LiveMeetManager.getInst().isMeetInProgress());
        assertTrue(meet.isFinishing());
    }
}
