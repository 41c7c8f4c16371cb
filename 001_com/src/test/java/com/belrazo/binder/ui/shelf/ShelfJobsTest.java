/*
 * Drives the home screen under Robolectric to check what its shelf list shows after data changes
 * made through the interactors. The three cases are a category and binder created while the shelf
 * is open, a binder favourited from the timeline row's context menu after home is recreated, and a
 * private chat marked favourite before home opens. Each test signs up a fresh account through
 * TestSupport and runs background tasks inline through ShadowPausedAsyncTask. It then advances the
 * main looper explicitly so posted work lands before the assertions. Shelf texts are gathered from
 * the ListView's laid-out children, so only rows actually on screen are checked.
 */
package com.belrazo.binder.ui.shelf;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.TestSupport;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl;
import com.belrazo.binder.ui.home.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The categories tab of home. */
@RunWith(RobolectricTestRunner.class)
public class ShelfJobsTest {

    /**
     * Runs both before and after every test, so each test starts with no session and leaves none
     * behind for the next.
     */
    @Before
    @After
    public void signOut() {
        TestSupport.signOut();
    }

    @Test
    public void aCategoryAndItsBinderCreatedOnAnotherScreenShowOnTheOpenShelf() throws Exception {
        // The nanoTime suffix makes the address differ on every run, so this sign-up cannot meet
        // an account with the same email.
        TestSupport.signUp("shelf." + System.nanoTime() + "@example.com", "Ann");
        // The shelf loads in a background task: it runs in turn here, not racing the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() takes the activity through create, start and resume, and visible() attaches its
        // window so views get measured and laid out; the getChildCount and getLocationInWindow
        // checks below need that layout.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ((ViewPager) home.findViewById(R.id.tabContent)).setCurrentItem(3);
        // Runs the work queued on the main looper, so the page switch has settled before any data
        // is changed.
        ShadowLooper.idleMainLooper();

        // TestSupport.await turns the callback-style createCategory into a blocking call that
        // returns the created category, which the binder below is filed under.
        UserCategory vegetables = TestSupport.await((Interactor.Callback<UserCategory> cb) -> new UserCategoriesInteractorImpl().createCategory("Vegetables", cb));
        // The clock moves on as the screen's frames do, so the shelf is laid out before the binder comes.
        for (int i = 0; i < 10; i++) {
            // The binder is created on the sixth pass. Passes 0 to 4 first advance 5 × 100 = 500
            // ms with the shelf open, and passes 5 to 9 give another 500 ms for the new binder to
            // reach it.
            if (i == 5) {
                TestSupport.await((Interactor.Callback<UserBinder> cb) -> new UserBindersInteractorImpl().createBinder("garden", null, false, null, vegetables, cb));
            }
            // Each pass moves the looper clock 100 ms and runs whatever falls due in that window,
            // 1 second over the ten passes.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }

        // The rows as laid out on screen: a fresh row from the adapter has no binders laid out in it.
        ListView list = (ListView) home.findViewById(R.id.lv_shelf_list);
        // The texts of all visible rows are merged into one list, so the checks below test
        // membership only, not which row or in what order.
        List<String> shelf = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shelf.addAll(TestSupport.texts(list.getChildAt(i)));
        }
        // The collected texts serve as the failure message, so a failing run prints what the shelf
        // did hold.
        assertTrue(shelf.toString(), shelf.contains("Vegetables"));
        assertTrue(shelf.toString(), shelf.contains("garden"));
        // With no unread messages the tile's title lies right under its cover: the hidden badge takes no line.
        android.view.View tile = ((android.view.ViewGroup) list.findViewById(R.id.lv_shelf_item_binders_list)).getChildAt(0);
        int[] cover = new int[2];
        int[] title = new int[2];
        tile.findViewById(R.id.iv_binder_thumbnail).getLocationInWindow(cover);
        tile.findViewById(R.id.tv_binder_name).getLocationInWindow(title);
        // Worked example: a cover at window y 200 that is 300 high requires the title at y 500
        // exactly. Any line between them, such as a shown badge, moves the title down and fails
        // the check.
        assertEquals(cover[1] + tile.findViewById(R.id.iv_binder_thumbnail).getHeight(), title[1]);
    }

    @Test
    public void aBinderFavouritedFromTheHomeRowMenuShowsOnTheShelfsFavorites() throws Exception {
        // Here the category and binder are made before home is built, so the shelf's first load
        // already has them.
        TestSupport.signUp(TestSupport.email("shelf"), "Ann");
        UserCategory vegetables = TestSupport.await((Interactor.Callback<UserCategory> cb) -> new UserCategoriesInteractorImpl().createCategory("Vegetables", cb));
        TestSupport.await((Interactor.Callback<UserBinder> cb) -> new UserBindersInteractorImpl().createBinder("garden", null, false, null, vegetables, cb));
        // Set after the data is made, so only the screen's own background tasks run inline.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The controller is kept rather than just the activity, because recreate() below needs it.
        org.robolectric.android.controller.ActivityController<MainActivity> made = Robolectric.buildActivity(MainActivity.class).setup().visible();
        ShadowLooper.idleMainLooper();
        // Shows the shelf in the first home so that instance builds its own shelf before it is
        // replaced.
        made.get().findViewById(R.id.btn_categories).performClick();
        ShadowLooper.idleMainLooper();
        // Turning the phone makes home anew; the first home's shelf no longer adds to the Favorites shelf.
        MainActivity home = made.recreate().get();
        // Lets the recreated home finish its start-up work before its tabs are used.
        ShadowLooper.idleMainLooper();
        // Back on the timeline tab, whose list holds the binder row the context menu is opened on.
        home.findViewById(R.id.btn_timeline).performClick();

        ListView timeline = (ListView) home.findViewById(android.R.id.list);
        // Lays the list out by hand at 480 by 800 so it has child views, and getChildAt(0) has a
        // row to return.
        timeline.layout(0, 0, 480, 800);
        // showContextMenuForChild returns true only when a menu was shown; Robolectric presents it
        // as a dialog whose list holds the MenuItems.
        assertTrue(timeline.showContextMenuForChild(timeline.getChildAt(0)));
        ListView menu = ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        // The entry is found by its title, so the test does not depend on the menu's order; if
        // several matched, the last one would be used.
        int favorite = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if ("Favorite".contentEquals(((android.view.MenuItem) menu.getAdapter().getItem(i)).getTitle())) favorite = i;
        }
        // Clicking the dialog's list row runs the context menu item at that position.
        menu.performItemClick(null, favorite, menu.getAdapter().getItemId(favorite));
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.btn_categories).performClick();
        // A 100 ms step gives the shelf time to refresh before its rows are read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        // garden is filed in Vegetables; favourited, it shows on the Favorites shelf too.
        ListView list = (ListView) home.findViewById(R.id.lv_shelf_list);
        // Starts empty, so a missing Favorites row gives a count of 0 and the failure message
        // prints an empty list.
        List<String> favorites = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> shelf = TestSupport.texts(list.getChildAt(i));
            // Takes the row whose texts include the Favorites heading; if several did, the last
            // one would be used.
            if (shelf.contains("Favorites")) {
                favorites = shelf;
            }
        }
        // Exactly one copy: 0 means the favourite never arrived, 2 means it was added twice.
        assertEquals(favorites.toString(), 1, java.util.Collections.frequency(favorites, "garden"));
        // The shelf's more button carries a word.
        assertEquals("More", ((android.widget.TextView) ((android.view.View) list.getParent()).findViewById(R.id.btn_right_text)).getText().toString());
    }

    @Test
    public void aFavouritePrivateChatShowsOnTheShelfsFavoritesToo() throws Exception {
        // signUp returns the new user's id, used below as the chat invitee. Signing up the second
        // account leaves that account signed in, so it makes the chat and the favourite.
        String friend = TestSupport.signUp(TestSupport.email("friend"), "Bo");
        TestSupport.signUp(TestSupport.email("shelf"), "Ann");
        com.belrazo.binder.model.vo.InviteesVO invitees = new com.belrazo.binder.model.vo.InviteesVO();
        invitees.setUserIds(java.util.Collections.singletonList(friend));
        // The chat is created and favourited before home is built, so the shelf's first load must
        // already show it.
        UserBinder chat = TestSupport.await((Interactor.Callback<UserBinder> cb) -> new UserBindersInteractorImpl().createPrivateChat(invitees, 0, cb));
        TestSupport.await((Interactor.Callback<Void> cb) -> new UserBindersInteractorImpl().markAsFavorite(chat, true, cb));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.btn_categories).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        // The chat with Bo shows among recent people, and being a favourite, on the Favorites shelf.
        ListView list = (ListView) home.findViewById(R.id.lv_shelf_list);
        List<String> favorites = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> shelf = TestSupport.texts(list.getChildAt(i));
            if (shelf.contains("Favorites")) {
                favorites = shelf;
            }
        }
        // The expected title comes from BinderUtil.getDisplayTitle rather than being written out,
        // so the check follows however that helper forms a chat's title.
        assertEquals(favorites.toString(), 1, java.util.Collections.frequency(favorites, com.belrazo.binder.ui.util.BinderUtil.getDisplayTitle(chat)));
    }
}
