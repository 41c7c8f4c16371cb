/*
 * Covers the to-do screens end to end under Robolectric: My To-Do with its side detail drawer and
 * drag-to-reorder, a binder's to-do list, the completion checkbox, the assignee picker and the
 * comments screen. Data is made through interactors awaited with TestSupport.await. Screens are
 * launched with Robolectric and linked by following the intents they start. Touches go as raw
 * MotionEvents to the window's decor view, and because no frames are drawn, tap() and the drag
 * steps advance the looper and clock by hand. Stored results are read back through reload().
 */
package com.belrazo.binder.ui.todo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.TestSupport;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.vo.UserBinderVO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static com.belrazo.binder.TestSupport.await;
import static com.belrazo.binder.TestSupport.texts;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** To-dos: my to-dos, a binder's to-do list, detail, assignee, due date, comments and attachments. */
@RunWith(RobolectricTestRunner.class)
public class TodoFlowTest {

    /**
     * Created for each test in signUpWithABinder; every to-do the tests make is put in it.
     */
    private UserBinder binder;

    @Before
    public void signUpWithABinder() {
        TestSupport.signUp(TestSupport.email("todo"), "Ann");
        binder = await((Interactor.Callback<UserBinder> cb) -> new UserBindersInteractorImpl().createBinder("Plans", cb));
    }

    @After
    public void signOut() {
        TestSupport.signOut();
    }

    private BinderTodo createTodo(String name) {
        BinderTodoListInteractorImpl list = new BinderTodoListInteractorImpl();
        list.init(binder.getInnerBinder(), null);
        // The to-do starts unassigned and undated; callers assign it when it has to show in My
        // To-Do.
        return await((Interactor.Callback<BinderTodo> cb) -> list.createTodo(name, null, cb));
    }

    private Bundle binderArgs() {
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(binder);
        Bundle args = new Bundle();
        args.putParcelable(UserBinderVO.KEY, Parcels.wrap(vo));
        return args;
    }

    /**
     * Launches any fragment class as MXStackActivity's primary fragment with the given arguments,
     * then drains the looper so the fragment's loading finishes before assertions.
     */
    private MXStackActivity host(Class<?> fragment, Bundle args) {
        Intent intent = new Intent();
        intent.putExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_CLAZZ, fragment.getName());
        intent.putExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_ARGS, args);
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void myTodosListsTheTodosAssignedToMe() {
        BinderTodo todo = createTodo("Pay rent");
        // Left unassigned, so My To-Do must leave it out.
        createTodo("Not mine");
        TodoProfileInteractorImpl profile = new TodoProfileInteractorImpl();
        profile.init(todo, null);
        await((Interactor.Callback<Void> cb) -> profile.assignTo(MyProfileInteractorImpl.getInstance().getCurrentUser(), cb));
        // The same profile interactor is re-initialised with a new to-do, so the second assignTo
        // goes to Call mum, giving two rows to reorder.
        profile.init(createTodo("Call mum"), null);
        await((Interactor.Callback<Void> cb) -> profile.assignTo(MyProfileInteractorImpl.getInstance().getCurrentUser(), cb));

        MyTodoActivity activity = Robolectric.buildActivity(MyTodoActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Pay rent"));
        assertTrue(!shown.contains("Not mine"));
        // The back button's square lies inside the button, not against the screen's edge.
        android.widget.TextView back = (android.widget.TextView) activity.findViewById(com.belrazo.binder.R.id.btn_left_text);
        // A shown back button with a left compound drawable and left padding above zero keeps the
        // icon away from the screen's edge.
        assertTrue(back.isShown() && back.getCompoundDrawables()[0] != null && back.getPaddingLeft() > 0);

        // The detail of "Pay rent" is opened and closed again.
        View decor = activity.getWindow().getDecorView();
        android.widget.ListView list = (android.widget.ListView) activity.findViewById(android.R.id.list);
        android.support.v4.widget.DrawerLayout drawer = (android.support.v4.widget.DrawerLayout) activity.findViewById(com.belrazo.binder.R.id.drawer_layout);
        // Tapping the row opens its detail in the END drawer; back closes it, and the tap with no
        // view only lets the closing slide run out.
        tap(decor, row(list, "Pay rent"), drawer);
        activity.onBackPressed();
        tap(decor, null, drawer);

        // A long press on the second row and a drag above the first keep the new order.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // The decor is measured and laid out at a fixed 1080 by 1920, so rows have real positions
        // and heights for the touch coordinates below.
        decor.layout(0, 0, 1080, 1920);
        int[] at = new int[2];
        list.getChildAt(1).getLocationInWindow(at);
        // x is the middle of the 1080-wide window, y the centre of the second row, and top one row
        // height plus 10 px above y; with 100 px rows starting at 0, y is 150 and top is 40, just
        // above the first row's centre.
        float x = at[0] + 540, y = at[1] + list.getChildAt(1).getHeight() / 2f, top = y - list.getChildAt(1).getHeight() - 10;
        long t = android.os.SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding the finger down for 800 ms of looper time, longer than the platform's default
        // long-press timeout, starts the drag before any move.
        ShadowLooper.idleMainLooper(800, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Ten moves 16 ms apart go from y toward top in equal steps and reach top at i = 10; with
        // y 150 and top 40, the first move is at 139.
        for (int i = 1; i <= 10; i++) {
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(16));
            t = android.os.SystemClock.uptimeMillis();
            decor.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, x, y + (top - y) * i / 10, 0));
        }
        // The finger lifts at top, dropping the dragged row above the first one.
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, x, top, 0));
        // Each pass advances the clock by one 16 ms frame and runs at most one queued task, about
        // a second in all, before the looper is drained.
        for (int i = 0; i < 60; i++) {
            // The drop animation reposts itself until its time is up.
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(16));
            if (!shadowOf(android.os.Looper.getMainLooper()).isIdle()) shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        ShadowLooper.idleMainLooper();
        List<String> order = texts(list);
        // Call mum, dragged up from second place, must now come before Pay rent.
        assertTrue(order.toString(), order.indexOf("Call mum") < order.indexOf("Pay rent"));
        // The closed detail stays closed; a tap on a row opens that row's detail.
        tap(decor, null, drawer);
        assertTrue(!drawer.isDrawerOpen(android.view.Gravity.END));
        // The detail that opens must belong to the tapped row, as shown by its title and the END
        // drawer being open.
        tap(decor, row(list, "Call mum"), drawer);
        org.junit.Assert.assertEquals("Call mum", ((TextView) activity.findViewById(com.belrazo.binder.R.id.title_text)).getText().toString());
        assertTrue(drawer.isDrawerOpen(android.view.Gravity.END));
    }

    /**
     * Returns the first child of the list whose texts include the name, or null, which tap() takes
     * as no touch.
     */
    private static View row(ViewGroup list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
        return null;
    }

    /** A finger tap at the view's centre, if any; then the drawer's slide is stepped, as nothing draws frames here. */
    private static void tap(View root, View view, android.support.v4.widget.DrawerLayout drawer) {
        if (view != null) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            // The touch lands at the view's centre in window coordinates, since the events go to
            // the root view.
            float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
            long t = android.os.SystemClock.uptimeMillis();
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            // DOWN and UP share one time stamp, so the gesture is a tap rather than a long press.
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, x, y, 0));
        }
        // Forty 50 ms steps give two seconds of looper time, with computeScroll called after each.
        for (int i = 0; i < 40; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            drawer.computeScroll();
        }
    }

    @Test
    public void binderTodoListShowsTheBindersTodos() {
        createTodo("Buy milk");
        MXStackActivity activity = host(TodoFragment.class, binderArgs());
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Buy milk"));
    }

    private MyTodoActivity openInMyTodos(BinderTodo todo) {
        TodoProfileInteractorImpl profile = new TodoProfileInteractorImpl();
        profile.init(todo, null);
        // The to-do is assigned first so that My To-Do lists it when the activity starts.
        await((Interactor.Callback<Void> cb) -> profile.assignTo(MyProfileInteractorImpl.getInstance().getCurrentUser(), cb));
        MyTodoActivity activity = Robolectric.buildActivity(MyTodoActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        android.widget.ListView list = null;
        // The list is found by walking the whole window tree for a ListView with the id
        // android.R.id.list.
        for (View v : all(activity.getWindow().getDecorView())) {
            if (v instanceof android.widget.ListView && v.getId() == android.R.id.list) { list = (android.widget.ListView) v; break; }
        }
        int position = -1;
        // The first adapter item that is a BinderTodo is tapped, skipping rows of any other type.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof BinderTodo) { position = i; break; }
        }
        list.performItemClick(list.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Collects the view and all its descendants depth first, each parent before its children.
     */
    static List<View> all(View view) {
        List<View> out = new ArrayList<>();
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(all(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    private static MXStackActivity follow(android.app.Activity from) {
        // Robolectric records the intent without starting it, so the next started intent is
        // launched here as an MXStackActivity and the looper drained.
        Intent next = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class, next).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private BinderTodo reload(BinderTodo todo) {
        // A new instance from the object id and id, so checks read through it rather than through
        // the instance the test holds.
        return new BinderTodo(todo.getObjectId(), todo.getId());
    }

    @Test
    public void tappingATodoOpensItsDetail() {
        BinderTodo todo = createTodo("File taxes");
        MyTodoActivity activity = openInMyTodos(todo);
        android.widget.TextView title = (android.widget.TextView) activity.findViewById(com.belrazo.binder.R.id.title_text);
        org.junit.Assert.assertEquals("File taxes", title.getText().toString());
        // The detail's rows carry their labels; the "Completed" one completes the to-do.
        assertTrue(texts(activity.getWindow().getDecorView()).contains(activity.getString(com.belrazo.binder.R.string.Delete)));
        for (View v : all(activity.getWindow().getDecorView())) {
            // The checkbox is matched by its Completed label text, not by id, and clicking it must
            // mark the stored to-do completed.
            if (v instanceof android.widget.CheckBox && activity.getString(com.belrazo.binder.R.string.Completed).equals(((android.widget.CheckBox) v).getText().toString())) v.performClick();
        }
        ShadowLooper.idleMainLooper();
        assertTrue(reload(todo).isCompleted());

    }

    @Test
    public void assigneeListAssignsTheTodoToAMember() {
        BinderTodo todo = createTodo("Walk dog");
        MyTodoActivity activity = openInMyTodos(todo);
        TodoProfileInteractorImpl profile = new TodoProfileInteractorImpl();
        profile.init(todo, null);
        // openInMyTodos assigned the to-do to the current user so it could be listed; it is
        // unassigned here so the picker has to set the assignee again.
        await((Interactor.Callback<Void> cb) -> profile.assignTo(null, cb));

        activity.findViewById(com.belrazo.binder.R.id.tv_set_assignee).performClick();
        MXStackActivity assignees = follow(activity);
        android.widget.ListView list = (android.widget.ListView) assignees.findViewById(android.R.id.list);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The first row holding a BinderMember is picked, skipping rows of other types; the
            // assertion expects it to be the current user.
            if (list.getAdapter().getItem(i) instanceof com.belrazo.binder.model.entity.BinderMember) { position = i; break; }
        }
        list.performItemClick(list.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();

        org.junit.Assert.assertEquals(MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId(),
                reload(todo).getAssignee().getUserId());
        // The detail's latest activity names the new assignee.
        TextView latest = (TextView) activity.findViewById(com.belrazo.binder.R.id.tv_activity_description);
        // The expected text is the assigned_to string formatted with the user's full name.
        org.junit.Assert.assertEquals(activity.getString(com.belrazo.binder.R.string.assigned_to, "Ann Lee"), latest.getText().toString());
    }

    @Test
    public void commentsScreenAddsAComment() {
        BinderTodo todo = createTodo("Fix sink");
        MyTodoActivity activity = openInMyTodos(todo);
        activity.findViewById(com.belrazo.binder.R.id.tv_add_comment).performClick();
        MXStackActivity comments = follow(activity);
        ((android.widget.EditText) comments.findViewById(com.belrazo.binder.R.id.edt_send_comment)).setText("Call the plumber");
        // Sending and then draining the looper must raise the stored comment count to exactly one.
        comments.findViewById(com.belrazo.binder.R.id.btn_send).performClick();
        ShadowLooper.idleMainLooper();

        org.junit.Assert.assertEquals(1, reload(todo).getCommentCount());
        android.widget.ListView list = (android.widget.ListView) comments.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        // Rows are built straight from the adapter with getView, so comments outside the laid-out
        // area are read too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.addAll(texts(list.getAdapter().getView(i, null, list)));
        assertTrue(rows.toString(), rows.toString().contains("Call the plumber"));
    }
}
