package com.belrazo.binder.ui.meet;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.TestSupport;
import com.belrazo.binder.ui.common.MXStackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Annotating a page shared in a meet with the meet screen's tools. */
@RunWith(RobolectricTestRunner.class)
public class MeetAnnotationJobsTest {

    private ActivityController<LiveMeetActivity> screen;

    @Before
    @After
    public void signOut() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        TestSupport.signOut();
    }

    @Test
    public void theHostDrawsOnASharedWhiteboardAndUndoesAndRedoesIt() {
        TestSupport.signUp("draw." + System.nanoTime() + "@example.com", "Dee");
        MXStackActivity join = MeetShareJobsTest.meetJoinScreen(1);
        join.findViewById(R.id.btn_action).performClick();
        ShadowLooper.idleMainLooper();
        screen = Robolectric.buildActivity(LiveMeetActivity.class, shadowOf(join).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        LiveMeetActivity meet = screen.get();
        MeetShareJobsTest.pick(MeetShareJobsTest.options(meet, R.id.btn_meet_share), "Whiteboard");

        meet.findViewById(R.id.page_annotation).performClick();
        meet.findViewById(R.id.annotation_draw).performClick();
        ShadowLooper.idleMainLooper();
        View page = meet.findViewById(R.id.fl_pager_holder);
        View undo = meet.findViewById(R.id.page_detail_undo);
        View redo = meet.findViewById(R.id.page_detail_redo);
        assertFalse(undo.isEnabled());
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 90, 60, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(undo.isEnabled());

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
