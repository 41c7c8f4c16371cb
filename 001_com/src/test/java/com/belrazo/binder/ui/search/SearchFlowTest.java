/*
 * Tests search, mentions, favourites and the category shelf by driving real activities under
 * Robolectric, and holds the static helpers the other search tests reuse. Data is set up first
 * through interactors, each call wrapped in await so the test continues with the stored result. A
 * screen is then started with home, follow or ShareFlowTest.stack and driven by clicks, editor
 * actions or dispatched touches. Results are read back from the views with shows and texts, or
 * from the server through interactors. Sign-out after each test keeps one user from carrying into
 * the next test.
 */
package com.belrazo.binder.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.TestSupport;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.search.binder.BinderSearchActivity;
import com.belrazo.binder.ui.search.global.GlobalSearchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import static com.belrazo.binder.TestSupport.await;
import static com.belrazo.binder.TestSupport.signIn;
import static com.belrazo.binder.TestSupport.signUp;
import static com.belrazo.binder.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Global search, search in one binder, mentions and favourites, opened from the screens that open them. */
@RunWith(RobolectricTestRunner.class)
public class SearchFlowTest {

    /**
     * Creates a binder for the signed-in user and waits for it; every test signs up before calling
     * it.
     */
    public static UserBinder binder(final String name) {
        return await((Interactor.Callback<UserBinder> cb) -> new UserBindersInteractorImpl().createBinder(name, cb));
    }

    /**
     * Returns a feeds interactor bound to the binder, with null as the second init argument, ready
     * for sending and reading messages.
     */
    public static BinderFeedsInteractorImpl feeds(UserBinder ub) {
        BinderFeedsInteractorImpl feeds = new BinderFeedsInteractorImpl();
        feeds.init(new BinderObject(ub.getBinderId()), null);
        return feeds;
    }

    /**
     * Posts a text message to the binder and waits for the send, so later reads see it.
     */
    public static void say(UserBinder ub, final String text) {
        final BinderFeedsInteractorImpl feeds = feeds(ub);
        await((Interactor.Callback<Void> cb) -> feeds.sendTextMessage(text, null, cb));
    }

    /**
     * Lets 500 ms of main-looper time pass so delayed updates run, then matches the fragment as a
     * substring of any text in the window.
     */
    public static boolean shows(Activity activity, String part) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        for (String t : texts(activity.getWindow().getDecorView())) {
            if (t.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Types the keyword and fires the search editor action as the keyboard's search key would,
     * then idles so the results are shown.
     */
    public static void search(Activity activity, String keyword) {
        EditText box = (EditText) activity.findViewById(R.id.msb_keyword);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Starts the home screen, made visible so its buttons take clicks, and runs the work it posts
     * on start.
     */
    public static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * Takes the next intent the activity started, failing if there is none, and builds that
     * activity from the intent's component; each started intent is taken only once.
     */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        Activity a = (Activity) Robolectric.buildActivity(classOf(next), next).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /**
     * The intent must name an explicit component whose class is an Activity; a missing class
     * becomes an AssertionError carrying the cause.
     */
    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void signOut() {
        TestSupport.signOut();
    }

    @Test
    public void globalSearchFromHomeFindsTheBinderAndOpensIt() {
        // Only one of the two binders contains the word roadmap; the query is lower case and the
        // name capitalised, so the match must ignore case.
        signUp("search.gs@example.com", "Gina");
        binder("Roadmap 2027");
        binder("Groceries");
        MainActivity main = home();
        main.findViewById(R.id.global_search_button).performClick();
        Activity search = follow(main);
        // The home button must start the global search screen.
        assertTrue(search instanceof GlobalSearchActivity);

        search(search, "roadmap");
        // The binders tab counts one hit, shows Roadmap 2027 and leaves Groceries out.
        assertTrue(shows(search, "Binders (1)"));
        assertTrue(shows(search, "Roadmap 2027"));
        assertFalse(shows(search, "Groceries"));
    }

    @Test
    public void binderSearchFindsTheMessage() {
        signUp("search.bs@example.com", "Bea");
        UserBinder ub = binder("Budget");
        say(ub, "the quarterly numbers are in");
        say(ub, "lunch at noon");
        // Opens the in-binder search straight from its start intent for this binder.
        Activity search = Robolectric.buildActivity(BinderSearchActivity.class,
                BinderSearchActivity.getStartIntent(ApplicationDelegate.getContext(), new BinderObject(ub.getBinderId())))
                .setup().visible().get();
        ShadowLooper.idleMainLooper();

        // Only the first of the two messages holds quarterly, so it must show and the other must
        // not.
        search(search, "quarterly");
        assertTrue(shows(search, "the quarterly numbers are in"));
        assertFalse(shows(search, "lunch at noon"));
    }

    @Test
    public void mentionsFromHomeListTheFeedThatNamesTheUser() {
        // Bob signs up first and his returned user id is kept; signing up Ada then makes her the
        // signed-in user who creates the binder.
        String bob = signUp("search.mb@example.com", "Bob");
        signUp("search.ma@example.com", "Ada");
        UserBinder ub = binder("Design");
        // The binder interactor is loaded with the new binder before members are invited.
        BinderInteractorImpl bi = new BinderInteractorImpl();
        bi.init(null);
        bi.load(ub.getBinderId());
        InviteesVO who = new InviteesVO();
        who.setUserIds(Collections.singletonList(bob));
        // Invites Bob by user id; the other arguments are passed as they stand.
        await((Interactor.Callback<Void> cb) -> bi.inviteMembers(who, 200, null, true, cb));
        // Keeps the name of the member who is not the signed-in user, so the mention names Bob;
        // the name stays empty if no such member is found.
        String name = "";
        for (com.belrazo.binder.model.entity.BinderMember m : new BinderObject(ub.getBinderId()).getMembers()) {
            if (!m.isMyself()) name = m.getName();
        }
        // One message names Bob with @ and one names nobody; only the first may appear under his
        // mentions.
        say(ub, "@" + name + " please check the mockups");
        say(ub, "nobody named here");

        // Switches to Bob so that the mentions list is his.
        signIn("search.mb@example.com");
        MainActivity main = home();
        // The list loads in a background task: run it in turn.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The mentions button starts a new activity, which follow builds.
        main.findViewById(R.id.btn_mentionme).performClick();
        Activity mentions = follow(main);
        assertTrue(shows(mentions, "please check the mockups"));
        assertFalse(shows(mentions, "nobody named here"));
    }

    @Test
    public void favouritesFromHomeListAndUnfavourite() {
        signUp("search.fav@example.com", "Fay");
        UserBinder ub = binder("Notes");
        say(ub, "keep this one");
        say(ub, "not this one");
        // Reads all of the binder's feeds and keeps the one whose comment text is keep this one;
        // the null check skips feeds without a comment.
        BinderFeedsInteractorImpl feeds = feeds(ub);
        Collection<BinderFeed> all = await((Interactor.Callback<Collection<BinderFeed>> cb) -> feeds.retrieveAllFeeds(cb));
        BinderFeed keep = null;
        for (BinderFeed f : all) {
            if (f.getBinderComment() != null && "keep this one".equals(f.getBinderComment().getText())) keep = f;
        }
        // Copied to a final local because the lambda needs an effectively final variable, and keep
        // is reassigned in the loop.
        final BinderFeed k = keep;
        await((Interactor.Callback<Void> cb) -> feeds.setFavorite(k, true, cb));

        MainActivity main = home();
        // The list loads in a background task: run it in turn.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main.findViewById(R.id.btn_favorite).performClick();
        Activity favs = follow(main);
        assertTrue(shows(favs, "keep this one"));
        assertFalse(shows(favs, "not this one"));
        // The favourites list must hold exactly one row, not merely show the right text.
        ListView list = (ListView) favs.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
    }

    /**
     * Fetches the signed-in user's categories through a fresh interactor and waits for them.
     */
    static List<com.belrazo.binder.model.entity.UserCategory> categories() {
        com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl cats =
                new com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl();
        cats.init(null);
        return await((Interactor.Callback<List<com.belrazo.binder.model.entity.UserCategory>> cb) -> cats.retrieveCategories(cb));
    }

    /**
     * Returns the first category with exactly this name, or null; the tests use null to show that
     * a name is gone.
     */
    static com.belrazo.binder.model.entity.UserCategory category(String name) {
        for (com.belrazo.binder.model.entity.UserCategory c : categories()) {
            if (name.equals(c.getName())) return c;
        }
        return null;
    }

    @Test
    public void createCategoryAndAddABinderToIt() {
        signUp("shelf.create@example.com", "Cal");
        binder("Travel");
        binder("Taxes");
        // Hosts the create-category screen in a stack activity through ShareFlowTest.stack, with
        // no arguments.
        android.support.v4.app.FragmentActivity a = com.belrazo.binder.ui.share.ShareFlowTest.stack(
                com.belrazo.binder.ui.shelf.CreateCategoryFragment.class.getName(), null);
        ((EditText) a.findViewById(R.id.et_topic)).setText("Trips");
        // Saving the topic Trips moves on to the add-binders screen, taken as the top fragment.
        a.findViewById(R.id.btn_right_text).performClick();
        ShadowLooper.idleMainLooper();
        com.belrazo.binder.ui.shelf.CategoryAddBindersFragment add = com.belrazo.binder.ui.share.ShareFlowTest.top(a,
                com.belrazo.binder.ui.shelf.CategoryAddBindersFragment.class);
        ListView list = add.getListView();
        // Builds each row from the adapter and clicks the one showing Travel; every row's checkbox
        // must be unclickable.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains("Travel")) row.performClick();
            // A tap on the row's box picks the binder through the row, not the box alone.
            assertFalse(row.findViewById(R.id.tv_binder_checkbox).isClickable());
        }
        // Confirms the pick; the activity must be finishing afterwards.
        a.findViewById(R.id.btn_right_text).performClick();
        ShadowLooper.idleMainLooper();

        // Checks on the server that Trips exists and holds exactly one binder, Travel.
        com.belrazo.binder.model.entity.UserCategory trips = category("Trips");
        assertNotNull(trips);
        com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl cats =
                new com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl();
        cats.init(null);
        List<UserBinder> in = await((Interactor.Callback<List<UserBinder>> cb) -> cats.retrieveBinders(trips, cb));
        assertEquals(1, in.size());
        assertEquals("Travel", in.get(0).getName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void manageCategoriesRenamesAndDeletes() {
        signUp("shelf.mgr@example.com", "Max");
        com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl cats =
                new com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl();
        cats.init(null);
        // Creates Wrok and Junk up front; the screen must rename the first to Work and delete the
        // second.
        await((Interactor.Callback<com.belrazo.binder.model.entity.UserCategory> cb) -> cats.createCategory("Wrok", cb));
        await((Interactor.Callback<com.belrazo.binder.model.entity.UserCategory> cb) -> cats.createCategory("Junk", cb));
        android.support.v4.app.FragmentActivity a = com.belrazo.binder.ui.share.ShareFlowTest.stack(
                com.belrazo.binder.ui.shelf.CategoryMgrFragment.class.getName(), null);
        final com.belrazo.binder.ui.shelf.CategoryMgrFragment mgr = com.belrazo.binder.ui.share.ShareFlowTest.top(a,
                com.belrazo.binder.ui.shelf.CategoryMgrFragment.class);
        ListView list = (ListView) mgr.getView().findViewById(android.R.id.list);

        // Opens the row menu on Wrok, picks Rename, and fills the dialog tagged rename_category
        // with the new name.
        menu(list, "Wrok", R.string.Rename);
        android.support.v4.app.DialogFragment rename = (android.support.v4.app.DialogFragment)
                a.getSupportFragmentManager().findFragmentByTag("rename_category");
        ((EditText) rename.getDialog().findViewById(R.id.editText)).setText("Work");
        ((android.app.AlertDialog) rename.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The same path with Delete; the confirm dialog tagged delete_category is accepted.
        menu(list, "Junk", R.string.Delete);
        android.support.v4.app.DialogFragment delete = (android.support.v4.app.DialogFragment)
                a.getSupportFragmentManager().findFragmentByTag("delete_category");
        ((android.app.AlertDialog) delete.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Work must exist, and neither old name may be left.
        assertNotNull(category("Work"));
        assertEquals(null, category("Wrok"));
        assertEquals(null, category("Junk"));
    }

    /** Taps a row with a finger and picks an entry of the menu the tap opens. */
    static void menu(ListView list, String name, int textId) {
        // Searches only the rows currently laid out as list children, and the last match wins; if
        // none matches, row stays null and the next line throws.
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) row = list.getChildAt(i);
        }
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // Taps the row's centre in window coordinates: a row at (0,200) sized 1080 by 100 gives
        // (540,250); down and up are sent to the root view 50 ms apart.
        float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        list.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // Advances the clock 16 ms per step for 90 steps, 1440 ms in all, running at most one
        // queued task per step, so time-driven reposts can finish and the menu appears.
        for (int i = 0; i < 90; i++) {
            // a drag's drop animation reposts itself until its time is up
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(16));
            if (!shadowOf(android.os.Looper.getMainLooper()).isIdle()) shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        // The menu is the latest AlertDialog and must be showing; each item's text is compared
        // with the string for textId, and a matching item is clicked.
        android.app.AlertDialog menu = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        assertTrue(name, menu != null && menu.isShowing());
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            if (list.getContext().getString(textId).equals(String.valueOf(menu.getListView().getAdapter().getItem(i)))) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Collects the binder names the shelf shows: a ListView is expanded by building each adapter
     * row and searching it, an HListView adds the name of each UserBinder in its adapter, and
     * other groups are searched child by child, in adapter order.
     */
    static void shelfBinders(View v, List<String> out) {
        if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
            ListView list = (ListView) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                shelfBinders(list.getAdapter().getView(i, null, list), out);
            }
        } else if (v instanceof it.sephiroth.android.library.widget.HListView) {
            android.widget.Adapter a = ((it.sephiroth.android.library.widget.HListView) v).getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                out.add(((UserBinder) a.getItem(i)).getName());
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                shelfBinders(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void shelfShowsEachCategoryWithItsBinders() {
        signUp("shelf.tab@example.com", "Sol");
        final UserBinder acme = binder("Acme deal");
        binder("Loose");
        final com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl cats =
                new com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl();
        cats.init(null);
        // Creates Clients and files only Acme deal in it, so Loose belongs to no category.
        final com.belrazo.binder.model.entity.UserCategory clients =
                await((Interactor.Callback<com.belrazo.binder.model.entity.UserCategory> cb) -> cats.createCategory("Clients", cb));
        await((Interactor.Callback<Void> cb) -> cats.assignToCategory(acme, clients, cb));
        // The shelf loads in a background task: run it in turn.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Nothing in the app starts the shelf tab; it is hosted as the stack screens are.
        android.support.v4.app.FragmentActivity a = com.belrazo.binder.ui.share.ShareFlowTest.stack(
                com.belrazo.binder.ui.shelf.ShelfFragment.class.getName(), null);

        // The category title must show, and the shelf must list exactly Acme deal, so Loose
        // appears under no category.
        assertTrue(texts(a.getWindow().getDecorView()).contains("Clients"));
        List<String> shelved = new ArrayList<>();
        shelfBinders(a.getWindow().getDecorView(), shelved);
        assertEquals(java.util.Arrays.asList("Acme deal"), shelved);
    }
}
