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

    @Test
    public void globalSearchFindsTheBinderThatHoldsAMatchingToDo() {
        TestSupport.signUp("search." + System.nanoTime() + "@example.com", "Gina");
        UserBinder ub = TestSupport.await((Interactor.Callback<UserBinder> cb) -> new UserBindersInteractorImpl().createBinder("garden", cb));
        BinderTodoListInteractorImpl todos = new BinderTodoListInteractorImpl();
        todos.init(new BinderObject(ub.getBinderId()), null);
        TestSupport.await((Interactor.Callback<BinderTodo> cb) -> todos.createTodo("plant the tulip bulbs", "", cb));
        MainActivity main = SearchFlowTest.home();
        main.findViewById(R.id.global_search_button).performClick();
        Activity search = SearchFlowTest.follow(main);

        SearchFlowTest.search(search, "tulip");

        assertTrue(SearchFlowTest.shows(search, "Binders (1)"));
        assertTrue(SearchFlowTest.shows(search, "garden"));
        // Once the results are in, nothing on the screen still spins.
        assertFalse(spins(search.getWindow().getDecorView()));
    }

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
        TestSupport.signUp("search." + System.nanoTime() + "@example.com", "Gina");
        MainActivity main = SearchFlowTest.home();
        main.findViewById(R.id.global_search_button).performClick();
        Activity search = SearchFlowTest.follow(main);
        android.widget.ListView tags = (android.widget.ListView) search.findViewById(R.id.main_search_result_listview);
        assertTrue(tags.isShown());

        tags.performItemClick(null, 0, tags.getAdapter().getItemId(0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.view.View back = search.findViewById(R.id.btn_left_text);
        assertTrue(back.isShown());
        back.performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertFalse(back.isAttachedToWindow());
    }
}
