/*
 * Drives the live meet screen under Robolectric with native graphics. The host shares a
 * whiteboard, and a second session joins the same meet by id and renders the shared page into its
 * own 400 by 400 view. The host then draws one stroke with the annotation tools. The test checks
 * the undo and redo buttons on the host and samples pixels on the second view to see the stroke
 * arrive.
 */
package com.belrazo.binder.ui.meet;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.TestSupport;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.fileshare.MxAnnotationToolProvider;
import com.belrazo.meetsdk.internal.MxSessionCoreImpl;
import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.meetsdk.internal.MxSessionProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Annotating a page shared in a meet with the meet screen's tools. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeetAnnotationJobsTest {

    /**
     * Controller of the host's meet screen. It stays null until a test builds it, so teardown only
     * destroys a screen that exists.
     */
    private ActivityController<LiveMeetActivity> screen;
    private FrameLayout otherScreen;

    /**
     * Runs both before and after each test. JUnit gives every test a fresh instance, so before a
     * test screen is null and only the sign-out runs. After a test, the screen is paused, stopped
     * and destroyed first.
     */
    @Before
    @After
    public void signOut() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        TestSupport.signOut();
    }

    /** Another participant joins the meet by its id and shows the shared page on a screen of its own. */
    private void otherParticipantJoins(LiveMeetActivity meet) {
        MxSessionProvider.MxSessionConfig cfg = new MxSessionProvider.MxSessionConfig();
        // Targets the host's running meet through the id LiveMeetManager holds, so this must run
        // after the host screen has started the meet.
        cfg.sessionId = LiveMeetManager.getInst().getMeetId();
        MxSessionManager.getInstance().joinSessionWithAccountForApp(
                (Application) ApplicationDelegate.getContext().getApplicationContext(), SdkFactory.getBinderSdk(), cfg,
                null, new ApiCallback<MxSessionCoreImpl>() {
                    @Override
                    public void onCompleted(MxSessionCoreImpl session) {
                        // File presenting is joined only once the session join completes. Both
                        // failure callbacks do nothing, so a failed join leaves otherScreen unset.
                        session.joinFilePresenting(null, new ApiCallback<FilePresentingProvider>() {
                            @Override
                            public void onCompleted(FilePresentingProvider provider) {
                                otherScreen = new FrameLayout(meet);
                                ((MxAnnotationToolProvider) provider.getToolProvider()).attachTo(otherScreen);
                            }

                            @Override
                            public void onFailed(SessionError error) {
                            }
                        });
                    }

                    @Override
                    public void onFailed(SessionError error) {
                    }
                });
        // Runs queued main-looper work so the join callbacks can set otherScreen before it is
        // measured.
        ShadowLooper.idleMainLooper();
        // Lays the view out at exactly 400 by 400, so drawing it fills the same-sized bitmap used
        // by otherSeesInk.
        otherScreen.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        otherScreen.layout(0, 0, 400, 400);
    }

    /** Whether the other participant's screen shows ink within 3 pixels of (x, y). */
    private boolean otherSeesInk(int x, int y) {
        // A new ARGB_8888 bitmap starts fully transparent, so any pixel with nonzero alpha after
        // drawing came from the view.
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        otherScreen.draw(new Canvas(bitmap));
        // Scans a 7 by 7 window centred on the point. For (60, 40) that is x 57 to 63 and y 37 to
        // 43, 49 pixels.
        for (int i = x - 3; i <= x + 3; i++) {
            for (int j = y - 3; j <= y + 3; j++) {
                // Shifting right by 24 leaves only the alpha byte, so this is true for any pixel
                // that is not fully transparent.
                if (bitmap.getPixel(i, j) >>> 24 != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theHostDrawsOnASharedWhiteboardAndUndoesAndRedoesIt() {
        TestSupport.signUp("draw." + System.nanoTime() + "@example.com", "Dee");
        MXStackActivity join = MeetShareJobsTest.meetJoinScreen(1);
        join.findViewById(R.id.btn_action).performClick();
        ShadowLooper.idleMainLooper();
        // Robolectric records a started activity without launching it, so the meet screen is built
        // from the intent the join screen started.
        screen = Robolectric.buildActivity(LiveMeetActivity.class, shadowOf(join).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        LiveMeetActivity meet = screen.get();
        // Sharing a whiteboard gives the second participant a page to present and the tools a page
        // to draw on.
        MeetShareJobsTest.pick(MeetShareJobsTest.options(meet, R.id.btn_meet_share), "Whiteboard");
        otherParticipantJoins(meet);

        meet.findViewById(R.id.page_annotation).performClick();
        meet.findViewById(R.id.annotation_draw).performClick();
        ShadowLooper.idleMainLooper();
        View page = meet.findViewById(R.id.fl_pager_holder);
        View undo = meet.findViewById(R.id.page_detail_undo);
        View redo = meet.findViewById(R.id.page_detail_redo);
        assertFalse(undo.isEnabled());
        long t = SystemClock.uptimeMillis();
        // All three events share down time t, with event times 10 ms apart, forming one gesture
        // from (20, 20) through (60, 40) to (90, 60). The point (60, 40) is then sampled on the
        // second view.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 90, 60, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(undo.isEnabled());
        assertTrue(otherSeesInk(60, 40));

        // With a single stroke, one undo empties the undo history and fills the redo history, and
        // one redo reverses both.
        undo.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        redo.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
    }
}
