package com.belrazo.binder.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.home.MainActivity;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

import static com.belrazo.binder.ui.search.SearchFlowTest.binder;
import static com.belrazo.binder.ui.search.SearchFlowTest.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing into the app, opening a file in it and joining a meeting from a link, as MainActivity receives them. */
@RunWith(RobolectricTestRunner.class)
public class ShareFlowTest {

    @Before
    public void signOut() {
        if (ApplicationDelegate.isLoggedIn()) {
            MyProfileInteractorImpl.getInstance().logout(null);
        }
    }

    private static MainActivity home(Intent intent) {
        intent.setClass(ApplicationDelegate.getContext(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Opens the binder chooser the home screen started, picks the named binder, returns the chooser's result. */
    private static Intent pick(MainActivity main, String name) {
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        FragmentActivity stack = (FragmentActivity) Robolectric.buildActivity(
                com.belrazo.binder.ui.search.SearchFlowTest.classOf(chooser), chooser).setup().visible().get();
        ShadowLooper.idleMainLooper();
        OpenInFragment open = null;
        for (android.support.v4.app.Fragment f : stack.getSupportFragmentManager().getFragments()) {
            if (f instanceof OpenInFragment) open = (OpenInFragment) f;
        }
        assertNotNull(open);
        ListView list = open.getListView();
        int at = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof UserBinder && name.equals(((UserBinder) item).getName())) at = i;
        }
        assertTrue(at >= 0);
        list.performItemClick(null, at, list.getAdapter().getItemId(at));
        ShadowLooper.idleMainLooper();
        assertTrue(stack.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(stack).getResultCode());
        return shadowOf(stack).getResultIntent();
    }

    @Test
    public void sharedTextGoesIntoTheChosenBinder() throws Exception {
        signUp("share.send@example.com", "Sam");
        binder("Inbox");
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, "a note from another app");
        MainActivity main = home(send);

        Intent result = pick(main, "Inbox");
        UserBinderVO vo = Parcels.unwrap(result.getParcelableExtra("extra_open_in_binder"));
        assertEquals("Inbox", vo.toUserBinder().getName());
        List<Uri> uris = ApplicationDelegate.getInstance().getOpenInUris();
        assertEquals("a note from another app", FileUtils.readFileToString(new File(uris.get(0).getPath())));
    }

    @Test
    public void viewedFileGoesIntoTheChosenBinder() {
        signUp("share.view@example.com", "Val");
        binder("Papers");
        Uri file = Uri.parse("file:///sdcard/Download/report.pdf");
        MainActivity main = home(new Intent(Intent.ACTION_VIEW, file));

        Intent result = pick(main, "Papers");
        UserBinderVO vo = Parcels.unwrap(result.getParcelableExtra("extra_open_in_binder"));
        assertEquals("Papers", vo.toUserBinder().getName());
        assertEquals(file, ApplicationDelegate.getInstance().getOpenInUris().get(0));
    }

    @Test
    public void meetingLinkJoinsTheMeetAndOpensIt() {
        signUp("share.meet@example.com", "Mia");
        final long now = System.currentTimeMillis();
        UserBinder meet = com.belrazo.binder.ui.search.SearchFlowTest.await(
                (com.belrazo.binder.model.interactor.Interactor.Callback<UserBinder> cb) ->
                        new com.belrazo.binder.model.interactor.UserMeetsInteractorImpl().scheduleMeet(
                                "Standup", now, now + 1800000L, null, null, false, null, cb));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("belrazo://?sessioncode=" + meet.getSessionKey()));
        MainActivity main = home(link);

        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(com.belrazo.binder.ui.meet.LiveMeetActivity.class.getName(), next.getComponent().getClassName());
    }
}
