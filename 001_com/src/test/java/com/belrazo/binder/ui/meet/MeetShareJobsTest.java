/*
 * Drives the meet screen under Robolectric the way a user would. Each test signs up a fresh
 * account, opens the join screen, clicks its action button and builds the LiveMeetActivity that
 * the click asked to start. The helpers click a control, run the main looper so posted work
 * finishes, then read or click rows of the latest AlertDialog by their text. Some tests also hold
 * a second session of the same account in otherDevice to act as another participant, sharing a
 * whiteboard or handing over presenting. Results are checked through the screen's views, toasts,
 * the LiveMeetManager singleton and the files listed in a binder.
 */
package com.belrazo.binder.ui.meet;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.belrazo.binder.R;
import com.belrazo.binder.TestSupport;
import com.belrazo.binder.model.BinderContent;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.interactor.UserMeetsInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.calendar.MeetJoinFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.fileshare.MxFilePresentingProvider;
import com.belrazo.meetsdk.internal.MxSessionCoreImpl;
import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.meetsdk.internal.MxSessionProvider.MxRecordingStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing, snapping and recording from the meet screen's own controls. */
@RunWith(RobolectricTestRunner.class)
public class MeetShareJobsTest {

    /**
     * Second session of the signed-in account, set only by joinMeetFromOtherDevice's callback and
     * null in tests that start with meetNow. Its session id is read on the very next steps, so the
     * join callback must have completed by then.
     */
    private MxSessionCoreImpl otherDevice;

    /**
     * Runs both before and after every test, so each test starts and ends signed out whatever the
     * previous one left behind.
     */
    @Before
    @After
    public void signOut() {
        TestSupport.signOut();
    }

    /**
     * Hosts MeetJoinFragment in an MXStackActivity, passing type as its ARG_MEET_TYPE argument.
     * setup() drives the activity through create, start and resume before it is returned.
     */
    static MXStackActivity meetJoinScreen(int type) {
        Bundle args = new Bundle();
        args.putInt(MeetJoinFragment.ARG_MEET_TYPE, type);
        Intent i = new Intent(ApplicationDelegate.getContext(), MXStackActivity.class);
        i.putExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_CLAZZ, MeetJoinFragment.class.getName());
        i.putExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_ARGS, args);
        return Robolectric.buildActivity(MXStackActivity.class, i).setup().get();
    }

    /**
     * Robolectric only records the Intent that the action button starts, so the activity is built
     * from getNextStartedActivity. The looper is idled after the click and after setup so that
     * posted work has finished before the caller looks at the screen.
     */
    private LiveMeetActivity meetScreen(MXStackActivity join) {
        join.findViewById(R.id.btn_action).performClick();
        ShadowLooper.idleMainLooper();
        LiveMeetActivity meet = Robolectric.buildActivity(LiveMeetActivity.class, shadowOf(join).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return meet;
    }

    /** A new user starts a meet with Meet Now. */
    private LiveMeetActivity meetNow() {
        // The nanoTime in the address gives every run a new account, so no meet or binder from an
        // earlier test carries over.
        TestSupport.signUp("share." + System.nanoTime() + "@example.com", "Sam");
        return meetScreen(meetJoinScreen(1));
    }

    /** The user's scheduled meet, started from another device of the user; this one joins it by its id. */
    private LiveMeetActivity joinMeetFromOtherDevice() {
        TestSupport.signUp("snap." + System.nanoTime() + "@example.com", "Sid");
        long now = System.currentTimeMillis();
        // Schedules a one-hour meet (3600000 ms) that starts now. await blocks until the
        // interactor's callback delivers the meet binder.
        UserBinder meetBinder = TestSupport.await(cb -> new UserMeetsInteractorImpl()
                .scheduleMeet("Plan", now, now + 3600000L, null, null, false, null, cb));
        // Points the second session at that meet by its session key and binder id.
        MxSessionProvider.MxSessionConfig cfg = new MxSessionProvider.MxSessionConfig();
        cfg.sessionId = meetBinder.getSessionKey();
        cfg.meetBinderId = meetBinder.getBinderId();
        // Joins the meet as a second session of the same account. onFailed does nothing, so a
        // failed join leaves otherDevice null.
        MxSessionManager.getInstance().joinSessionWithAccountForApp(
                (Application) ApplicationDelegate.getContext().getApplicationContext(), SdkFactory.getBinderSdk(), cfg,
                null, new ApiCallback<MxSessionCoreImpl>() {
                    @Override
                    public void onCompleted(MxSessionCoreImpl session) {
                        otherDevice = session;
                    }

                    @Override
                    public void onFailed(SessionError error) {
                    }
                });
        // Opens the join screen with the other type and types the second session's id as the meet
        // number, so this device joins the meet that is already running.
        MXStackActivity join = meetJoinScreen(2);
        ((EditText) join.findViewById(R.id.et_meet_number)).setText(otherDevice.getSessionId());
        return meetScreen(join);
    }

    private static UserBinder newBinder(String name) {
        return TestSupport.await(cb -> new UserBindersInteractorImpl().createBinder(name, cb));
    }

    /**
     * The latest dialog Robolectric recorded, cast to AlertDialog. Callers rely on it being the
     * one their last click opened.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Clicks a button of the meet screen and gives the items of the list it opens. */
    static List<String> options(LiveMeetActivity meet, int button) {
        // The click opens a list dialog. Idling lets it show before the texts of its list are
        // read.
        meet.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        return TestSupport.texts(dialog().getListView());
    }

    /**
     * The position comes from items, so items must be the list just read from this same dialog.
     */
    static void pick(List<String> items, String item) {
        int i = items.indexOf(item);
        dialog().getListView().performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
    }

    /** In the binder chooser that the meet screen opened, picks the binder and confirms its root. */
    private static void chooseBinder(LiveMeetActivity meet, UserBinder binder) {
        // The chooser is built from the Intent the meet screen asked to start, because Robolectric
        // does not launch it.
        MXStackActivity chooser = Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(meet).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) chooser.findViewById(android.R.id.list);
        // Clicks every row whose UserBinder has the wanted id. Rows holding anything other than a
        // UserBinder are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof UserBinder && binder.getBinderId().equals(((UserBinder) item).getBinderId())) {
                list.performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
        // The action button confirms the choice made in the list.
        chooser.findViewById(R.id.btn_action).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static List<String> filesIn(UserBinder binder) {
        List<String> names = new ArrayList<>();
        // Asks BinderContent for the binder's entries of type "file" and keeps each entry's "name"
        // value, in the order returned.
        for (JsonResponseData file : BinderContent.list(binder.getBinderId(), "file", null, null)) {
            names.add(file.stringValueWithKey("name"));
        }
        return names;
    }

    @Test
    public void whiteboardFromTheShareOptionsIsSharedAndTheToggleTurnsOn() {
        LiveMeetActivity meet = meetNow();
        List<String> items = options(meet, R.id.btn_meet_share);
        // The share options are checked as an exact list in a fixed order, before one of them is
        // picked.
        assertEquals(Arrays.asList("Whiteboard", "Files", "URL", "Note", "Location", "Screen"), items);
        pick(items, "Whiteboard");
        // Picking Whiteboard must start file sharing, put LiveSharingFragment in the panel
        // container of the root fragment, and check the share toggle.
        assertTrue(LiveMeetManager.getInst().isFileSharingStarted());
        assertTrue(meet.getSupportFragmentManager().findFragmentById(R.id.MX_RootView).getChildFragmentManager()
                .findFragmentById(R.id.meet_panel_container) instanceof LiveSharingFragment);
        assertTrue(((ToggleButton) meet.findViewById(R.id.btn_meet_share)).isChecked());
    }

    @Test
    public void attendeeSnapsTheSharedWhiteboardIntoABinder() {
        LiveMeetActivity meet = joinMeetFromOtherDevice();
        UserBinder notes = newBinder("Notes");
        // The record button stays hidden on this joining device.
        assertEquals(View.GONE, meet.findViewById(R.id.btn_meet_record).getVisibility());
        // The second session starts presenting and shares an 800x600 whiteboard named Board. Its
        // onFailed is empty, so a failed share shows up only as the later asserts failing.
        otherDevice.joinFilePresenting(null, new ApiCallback<FilePresentingProvider>() {
            @Override
            public void onCompleted(FilePresentingProvider provider) {
                ((MxFilePresentingProvider) provider).shareWhiteBoard(800, 600, "Board", null);
            }

            @Override
            public void onFailed(SessionError error) {
            }
        });
        // Idling lets the shared page reach this screen before snap is clicked.
        ShadowLooper.idleMainLooper();
        meet.findViewById(R.id.page_snap).performClick();
        ShadowLooper.idleMainLooper();
        chooseBinder(meet, notes);
        // A toast confirms the snap, and the binder then holds exactly one file, named after the
        // whiteboard.
        assertEquals(meet.getString(R.string.meet_snap_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Board"), filesIn(notes));
    }

    @Test
    public void recordButtonStartsAndStopsTheRecording() {
        LiveMeetActivity meet = meetNow();
        pick(options(meet, R.id.btn_meet_record), "Start");
        // Start shows the recording label. Stop must leave the manager in STOPPED and hide the
        // label again.
        assertEquals(View.VISIBLE, meet.findViewById(R.id.tv_meet_recording).getVisibility());
        pick(options(meet, R.id.btn_meet_record), "Stop");
        assertEquals(MxRecordingStatus.STOPPED, LiveMeetManager.getInst().getMxRecordingStatus());
        assertEquals(View.GONE, meet.findViewById(R.id.tv_meet_recording).getVisibility());
    }

    @Test
    public void aPausedRecordingIsResumed() {
        LiveMeetActivity meet = meetNow();
        pick(options(meet, R.id.btn_meet_record), "Start");
        pick(options(meet, R.id.btn_meet_record), "Pause");
        // After Pause the label hides, and the record menu offers only Resume and Stop, in that
        // order.
        assertEquals(View.GONE, meet.findViewById(R.id.tv_meet_recording).getVisibility());
        List<String> items = options(meet, R.id.btn_meet_record);
        assertEquals(Arrays.asList("Resume", "Stop"), items);
        pick(items, "Resume");
        assertEquals(MxRecordingStatus.RESUMED, LiveMeetManager.getInst().getMxRecordingStatus());
    }

    @Test
    public void leavingWithSharedPagesSavesThemIntoABinder() {
        LiveMeetActivity meet = joinMeetFromOtherDevice();
        UserBinder notes = newBinder("Notes");
        // Looks up this device's own roster entry in the second session, then its participant, so
        // that setPresenterTo makes this device the presenter.
        otherDevice.setPresenterTo(otherDevice.participant(otherDevice.roster(LiveMeetManager.getInst().getMyRoster())));
        ShadowLooper.idleMainLooper();
        List<String> items = options(meet, R.id.btn_meet_share);
        // Pages is absent before anything is shared and appears only after a whiteboard has been
        // shared.
        assertFalse(items.contains("Pages"));
        pick(items, "Whiteboard");
        meet.findViewById(R.id.btn_meet_share).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(options(meet, R.id.btn_meet_share).contains("Pages"));
        // Leave asks for confirmation. Its positive button proceeds and opens the binder chooser
        // for the shared pages.
        meet.findViewById(R.id.btn_meet_leave).performClick();
        ShadowLooper.idleMainLooper();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        chooseBinder(meet, notes);
        // The binder must end with one file named Whiteboard, and the meet must no longer be in
        // progress.
        assertEquals(Arrays.asList("Whiteboard"), filesIn(notes));
        assertFalse(LiveMeetManager.getInst().isMeetInProgress());
    }
}
