package com.belrazo.binder.ui.shelf;

import android.support.v4.view.ViewPager;

import com.belrazo.binder.R;
import com.belrazo.binder.TestSupport;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl;
import com.belrazo.binder.ui.home.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertTrue;

/** The categories tab of home. */
@RunWith(RobolectricTestRunner.class)
public class ShelfJobsTest {

    @Before
    @After
    public void signOut() {
        TestSupport.signOut();
    }

    @Test
    public void aCategoryCreatedOnAnotherScreenShowsOnTheOpenShelf() throws Exception {
        TestSupport.signUp("shelf." + System.nanoTime() + "@example.com", "Ann");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ((ViewPager) home.findViewById(R.id.tabContent)).setCurrentItem(3);
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }

        TestSupport.await((Interactor.Callback<UserCategory> cb) -> new UserCategoriesInteractorImpl().createCategory("Vegetables", cb));
        ShadowLooper.idleMainLooper();

        assertTrue(TestSupport.texts(home.findViewById(R.id.lv_shelf_list)).contains("Vegetables"));
    }
}
