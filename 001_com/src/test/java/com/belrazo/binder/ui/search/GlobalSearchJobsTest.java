/*
 * Checks global search from the home screen under Robolectric, reusing the home, follow, search
 * and shows helpers from SearchFlowTest. One test creates a binder with a matching to-do, searches
 * for a word from it, and checks the result's text and its layout at phone size. The other opens
 * mentions from the search screen before any search and goes back. The shown and spins helpers
 * here walk the view tree. Sign-out runs both before and after each test, so each test starts
 * signed out and signs up a new address.
 */
package com.belrazo.binder.ui.search;

import android.app.Activity;

import com.belrazo.binder.R;
import com.belrazo.binder.TestSupport;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.home.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Global search looks into the binders' content. */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchJobsTest {

    @Before
    @After
    public void signOut() {
        TestSupport.signOut();
    }

    /**
     * The qualifiers give a 360 by 640 dp screen at xxhdpi, where one dp is 3 px, so the screen is
     * 1080 by 1920 px; the limits below are written as dp times 3.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void globalSearchFindsTheBinderThatHoldsAMatchingToDo() {
        // nanoTime makes the address differ between runs, so sign-up does not meet an existing
        // user.
        TestSupport.signUp("search." + System.nanoTime() + "@example.com", "Gina");
        UserBinder ub = TestSupport.await((Interactor.Callback<UserBinder> cb) -> new UserBindersInteractorImpl().createBinder("garden", cb));
        BinderTodoListInteractorImpl todos = new BinderTodoListInteractorImpl();
        todos.init(new BinderObject(ub.getBinderId()), null);
        // The to-do text holds tulip while the binder's name garden does not, so a hit shows the
        // search reads binder content.
        TestSupport.await((Interactor.Callback<BinderTodo> cb) -> todos.createTodo("plant the tulip bulbs", "", cb));
        // Taps the home search button and builds the activity that the tap started.
        MainActivity main = SearchFlowTest.home();
        main.findViewById(R.id.global_search_button).performClick();
        Activity search = SearchFlowTest.follow(main);

        SearchFlowTest.search(search, "tulip");

        // The binders tab must count one result, and a result must name the binder.
        assertTrue(SearchFlowTest.shows(search, "Binders (1)"));
        assertTrue(SearchFlowTest.shows(search, "garden"));
        // On a phone's screen the tabs are a row as high as a tab, and the result reads below them.
        android.view.View root = search.getWindow().getDecorView();
        // Lays the whole window out at 1080 by 1920 px, the screen size the qualifiers give, so
        // view positions can be read.
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        android.graphics.Rect tab = new android.graphics.Rect();
        android.graphics.Rect row = new android.graphics.Rect();
        assertTrue(shown(root, "Binders (1)").getGlobalVisibleRect(tab));
        assertTrue(shown(root, "garden").getGlobalVisibleRect(row));
        // The tab may be at most 64 dp (192 px) tall; the row must start at or below the tab's
        // bottom, have height, and end within the screen.
        assertTrue(tab.toString(), tab.height() <= 64 * 3);
        assertTrue(tab + " " + row, row.top >= tab.bottom && row.height() > 0 && row.bottom <= 1920);
        // The row's expand indicator is a small mark, not a big square.
        android.widget.ImageView expand = (android.widget.ImageView) search.findViewById(R.id.iv_expand);
        // The expand image must be shown, and its drawable at most 12 dp (36 px) wide.
        assertTrue(expand.isShown() && expand.getDrawable().getIntrinsicWidth() <= 12 * 3);
        // Once the results are in, nothing on the screen still spins.
        assertFalse(spins(search.getWindow().getDecorView()));
    }

    /**
     * Depth-first search for the first TextView whose text equals the string exactly; null means
     * no such view.
     */
    private static android.view.View shown(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        android.view.View found = null;
        for (int i = 0; found == null && view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            found = shown(((android.view.ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /**
     * True if this view or any descendant is a ProgressBar that is shown; every child is visited,
     * since the loop does not stop at a match.
     */
    private static boolean spins(android.view.View view) {
        boolean spins = view instanceof android.widget.ProgressBar && view.isShown();
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            spins |= spins(((android.view.ViewGroup) view).getChildAt(i));
        }
        return spins;
    }

    /** Mentions, picked on the search screen before any search, opens over it with its own back bar, which goes back. */
    @Test
    public void mentionsOpensOverTheSearchScreenAndGoesBack() {
        // nanoTime keeps this address apart from other runs' sign-ups.
        TestSupport.signUp("search." + System.nanoTime() + "@example.com", "Gina");
        MainActivity main = SearchFlowTest.home();
        main.findViewById(R.id.global_search_button).performClick();
        Activity search = SearchFlowTest.follow(main);
        // Before any search, the result list holds the tag entries and must be shown.
        android.widget.ListView tags = (android.widget.ListView) search.findViewById(R.id.main_search_result_listview);
        assertTrue(tags.isShown());
        // A tag's icon lies beside its title, not above it.
        android.view.View tag = tags.getAdapter().getView(0, null, tags);
        tag.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED));
        tag.layout(0, 0, 1080, tag.getMeasuredHeight());
        assertTrue(tag.findViewById(R.id.tv_title).getLeft() >= tag.findViewById(R.id.avatar).getRight());

        // The list loads in a background task: run it in turn.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The first tag is clicked with a null view, and the test expects it to open mentions.
        tags.performItemClick(null, 0, tags.getAdapter().getItemId(0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // With no mentions yet, the screen says so.
        assertTrue(TestSupport.texts(search.getWindow().getDecorView()).contains("No mentions"));
        // The mentions screen brings its own left text button; clicking it must detach it, showing
        // that the mentions screen was closed.
        android.view.View back = search.findViewById(R.id.btn_left_text);
        assertTrue(back.isShown());
        back.performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertFalse(back.isAttachedToWindow());
    }
}
