package com.belrazo.binder.ui.todo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.TestSupport;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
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
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The to-do detail's assignee, note and files, and the binder's to-do list sorted by due date. */
@RunWith(RobolectricTestRunner.class)
public class TodoDetailJobsTest {

    /**
     * Shared by all tests in the run and bumped on every sign-up, so each test registers a new
     * address: tdj0, then tdj1, and so on.
     */
    private static int seq;

    private UserBinder binder;

    @Before
    public void signUpWithABinder() {
        // Signing out first means a session left over from an earlier test cannot carry into this
        // sign-up.
        TestSupport.signOut();
        TestSupport.signUp("tdj" + (seq++) + "@example.com", "Tia");
        // Every to-do the tests create goes into this binder; TestSupport.await hands back the
        // binder the callback delivers.
        binder = TestSupport.await((Interactor.Callback<UserBinder> cb) -> new UserBindersInteractorImpl().createBinder("Plans", cb));
    }

    @After
    public void signOut() {
        TestSupport.signOut();
    }

    /** A to-do of the binder, assigned to me and due at due (0: no due date). */
    private BinderTodo todo(String name, long due) {
        // The list interactor is bound to the binder's inner binder, so the to-do is created
        // there.
        BinderTodoListInteractorImpl list = new BinderTodoListInteractorImpl();
        list.init(binder.getInnerBinder(), null);
        BinderTodo todo = TestSupport.await((Interactor.Callback<BinderTodo> cb) -> list.createTodo(name, null, cb));
        TodoProfileInteractorImpl profile = new TodoProfileInteractorImpl();
        profile.init(todo, null);
        // Assigning the to-do to the current user is what lets it show in My To-Do, which detail()
        // opens.
        TestSupport.await((Interactor.Callback<Void> cb) -> profile.assignTo(MyProfileInteractorImpl.getInstance().getCurrentUser(), cb));
        // A due of 0 skips setDueDate, so the to-do stays undated.
        if (due != 0) {
            TestSupport.await((Interactor.Callback<Void> cb) -> profile.setDueDate(due, cb));
        }
        return todo;
    }

    private <A extends Activity> A start(Class<A> cls, Intent intent) {
        // setup() takes the activity through its start-up lifecycle and visible() attaches its
        // window, so its views can take clicks.
        A activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
        // Draining the main looper lets work posted during start-up finish before the caller looks
        // at views.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Opens My To-Do and taps its only to-do, which opens the detail. */
    private MyTodoActivity detail() {
        MyTodoActivity activity = start(MyTodoActivity.class, null);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Position 0 is the to-do only while the user has a single assigned to-do and nothing sits
        // above it in the list.
        list.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private MXStackActivity follow(Activity from) {
        // Robolectric records a started intent without launching it, so the intent fired by the
        // calling activity is read from its shadow and launched here as an MXStackActivity.
        return start(MXStackActivity.class, shadowOf(from).getNextStartedActivity());
    }

    private static BinderTodo reload(BinderTodo todo) {
        // A new instance built from the object id and id, so the assertions read through it rather
        // than through the object the test already holds.
        return new BinderTodo(todo.getObjectId(), todo.getId());
    }

    @Test
    public void noOneUnassignsTheTodo() {
        BinderTodo todo = todo("Walk dog", 0);
        MyTodoActivity activity = detail();
        activity.findViewById(R.id.tv_set_assignee).performClick();
        MXStackActivity assignees = follow(activity);
        ListView list = (ListView) assignees.findViewById(android.R.id.list);
        // The assignee list's first row is expected to clear the assignee; the test then needs
        // both a null assignee and the picker closing itself.
        list.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();

        assertNull(reload(todo).getAssignee());
        assertTrue(assignees.isFinishing());
    }

    @Test
    public void theNoteScreenSavesTheNote() {
        BinderTodo todo = todo("Fix sink", 0);
        MyTodoActivity activity = detail();
        activity.findViewById(R.id.tv_task_note).performClick();
        MXStackActivity note = follow(activity);
        ((TextView) note.findViewById(R.id.et_comment)).setText("Call the plumber");
        // The right-hand title-bar button saves the typed note; the looper is drained so the save
        // reaches the to-do before it is reloaded.
        note.findViewById(R.id.btn_right_text).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("Call the plumber", reload(todo).getNote());
    }

    @Test
    public void theLabelledAddFileRowAttachesAFileOfTheBinder() {
        // The file is imported into the binder before the to-do exists, so the picker opened from
        // the detail already lists it.
        BinderObject inner = new BinderObject();
        inner.setObjectId(binder.getBinderId());
        FileImportInteractorImpl importer = new FileImportInteractorImpl();
        importer.init(inner);
        TestSupport.await((Interactor.Callback<BinderFile> cb) -> importer.createUrlFile(null, "https://example.com/plot", "Sketch", cb));
        BinderTodo todo = todo("Draw plan", 0);
        MyTodoActivity activity = detail();
        TextView add = (TextView) activity.findViewById(R.id.add_file_text_view);
        // The row is found by its id and label text; the click then goes to the label's parent,
        // the row itself.
        assertEquals("Add File", add.getText().toString());
        ((android.view.View) add.getParent()).performClick();
        MXStackActivity files = follow(activity);
        RecyclerView rows = (RecyclerView) files.findViewById(R.id.recyclerView);
        // Every laid-out row whose texts include Sketch is clicked to select it; btn_right_text
        // then confirms the choice.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (TestSupport.texts(rows.getChildAt(i)).contains("Sketch")) rows.getChildAt(i).performClick();
        }
        files.findViewById(R.id.btn_right_text).performClick();
        ShadowLooper.idleMainLooper();

        // The file must arrive as the first file of the to-do's first reference, and the detail
        // screen must show its name.
        assertEquals("Sketch", ((BinderFile) reload(todo).getReferences().get(0).getFiles().get(0)).getName());
        assertTrue(TestSupport.texts(activity.findViewById(android.R.id.content)).contains("Sketch"));
    }

    @Test
    public void dueDateSortListsTheSoonestFirstAndUndatedLast() {
        long now = System.currentTimeMillis();
        // 86400000 ms is one day, so the due dates are 30, 1 and 7 days out; they are created out
        // of order so only the sort can give Soon, Mid, Late.
        todo("Late", now + 30 * 86400000L);
        todo("Undated", 0);
        todo("Soon", now + 86400000L);
        todo("Mid", now + 7 * 86400000L);
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(binder);
        Bundle args = new Bundle();
        args.putParcelable(UserBinderVO.KEY, Parcels.wrap(vo));
        Intent intent = new Intent();
        intent.putExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_CLAZZ, TodoFragment.class.getName());
        intent.putExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_ARGS, args);
        MXStackActivity activity = start(MXStackActivity.class, intent);
        activity.findViewById(R.id.iv_sort).performClick();
        // Robolectric keeps the last popup shown, here the sort menu opened by iv_sort; the Due
        // Date item is then found by its title.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem dueDate = null;
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if ("Due Date".equals(menu.getMenu().getItem(i).getTitle().toString())) dueDate = menu.getMenu().getItem(i);
        }
        // The item click is sent straight to the menu's listener instead of tapping a view of the
        // popup.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(dueDate);
        ShadowLooper.idleMainLooper();

        List<String> order = new ArrayList<>();
        // The list shows other text too, so only the four names are kept, in on-screen order; the
        // undated to-do must come last.
        for (String text : TestSupport.texts(activity.findViewById(android.R.id.list))) {
            if (Arrays.asList("Soon", "Mid", "Late", "Undated").contains(text)) order.add(text);
        }
        assertEquals(Arrays.asList("Soon", "Mid", "Late", "Undated"), order);
    }
}
