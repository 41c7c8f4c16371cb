/*
 * Exercises the home timeline and the binder creation flow under Robolectric. A fresh account is
 * signed up before each test and signed out after. Binders, meets and memberships are set up
 * through the interactors, with TestSupport.await making each callback call blocking. Screens are
 * hosted in MXStackActivity by naming a fragment class, and each test moves on by reading the
 * intent the shadow recorded and building that activity; the create flow thus runs
 * CreateBinderFragment, then ReviewFragment, then hands an action intent back to home. The last
 * test switches accounts to see a member's leaving from both sides.
 */
package com.belrazo.binder.ui.timeline;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.TestSupport;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.timeline.create.CreateBinderFragment;
import com.belrazo.binder.ui.timeline.create.ReviewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Timeline jobs: the list of binders, the add menu, creating a binder and choosing its cover. */
@RunWith(RobolectricTestRunner.class)
public class TimelineJobsTest {

    /**
     * Creates a binder by topic alone, blocking until the interactor returns it.
     */
    private static UserBinder createBinder(String topic) {
        return TestSupport.await((Interactor.Callback<UserBinder> cb) -> new UserBindersInteractorImpl().createBinder(topic, cb));
    }

    /**
     * Reads the binders back from the interactor, so checks see the data itself rather than a
     * screen.
     */
    private static Collection<UserBinder> binders() {
        return TestSupport.await((Interactor.Callback<Collection<UserBinder>> cb) -> new UserBindersInteractorImpl().retrieveBinders(false, cb));
    }

    /**
     * visible() attaches the window so views are laid out, and the idle lets the hosted fragment's
     * posted work finish before use.
     */
    private static MXStackActivity stack(Intent intent) {
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * args may be null; putExtra then stores a null Bundle under the arguments key.
     */
    private static Intent stackIntent(Class<? extends Fragment> clazz, Bundle args) {
        Intent intent = new Intent(ApplicationDelegate.getContext(), MXStackActivity.class);
        intent.putExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_CLAZZ, clazz.getName());
        intent.putExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_ARGS, args);
        return intent;
    }

    private static Fragment primary(MXStackActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    /**
     * Set before each test; tests that switch accounts sign back in with it.
     */
    private String email;

    @Before
    public void signUp() {
        email = TestSupport.email("timeline");
        TestSupport.signUp(email, "Tim");
    }

    @After
    public void signOut() {
        TestSupport.signOut();
    }

    /**
     * Gives the create and review screens an empty wrapped invitee list and an empty InviteesVO;
     * tests replace or add keys as they need.
     */
    private static Bundle createArgs() {
        Bundle args = new Bundle();
        args.putParcelable("invitees", Parcels.wrap(new ArrayList<Object>()));
        args.putParcelable("invitee_vo", new InviteesVO());
        return args;
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void timelineListsTheBindersAndOpensTheTappedOne() {
        // plans is kept to find its row later, and Budget makes a second binder so the list has
        // two rows.
        UserBinder plans = createBinder("Plans");
        createBinder("Budget");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        // On a phone each of home's tabs reads on one line.
        View home = main.getWindow().getDecorView();
        // Measures the whole window at 1080 by 1920 pixels, which at xxhdpi (3 pixels per dp) is
        // the configured 360 by 640 dp screen, so the line counts below reflect that phone size.
        home.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        home.layout(0, 0, 1080, 1920);
        // Every home tab label must fit on a single line at this size.
        for (int tab : new int[] {R.id.btn_timeline, R.id.btn_meet, R.id.btn_contacts, R.id.btn_categories, R.id.btn_settings}) {
            assertEquals(1, ((TextView) main.findViewById(tab)).getLineCount());
        }

        ListView list = (ListView) main.findViewById(android.R.id.list);
        // Found by binder id, so the list's order is not assumed; -1 would stay if plans were
        // missing.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((UserBinder) list.getAdapter().getItem(i)).getBinderId().equals(plans.getBinderId())) {
                position = i;
            }
        }
        assertEquals(2, list.getAdapter().getCount());
        // A real row view from the adapter is passed, with its position also used as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();

        // The binder travels as a Parceler-wrapped UserBinderVO under the UserBinderVO key;
        // unwrapping it and converting it back gives the id to compare.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(plans.getBinderId(), ((com.belrazo.binder.ui.vo.UserBinderVO) Parcels.unwrap(
                next.getParcelableExtra("UserBinderVO"))).toUserBinder().getBinderId());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void tappingAMeetRowOpensItsMeetInfo() {
        // The meet starts an hour from now and lasts an hour, 3 600 000 ms each.
        long start = System.currentTimeMillis() + 3600_000L;
        TestSupport.await((Interactor.Callback<UserBinder> cb) -> new com.belrazo.binder.model.interactor.UserMeetsInteractorImpl()
                .scheduleMeet("Sync", start, start + 3600_000L, null, "", false, null, cb));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // The first visible row, taken here to be the meet's.
        View row = list.getChildAt(0);
        // a finger on the meet's row
        float x = row.getLeft() + row.getWidth() / 4f, y = row.getTop() + row.getHeight() / 2f;
        // A real touch, DOWN then UP 50 ms later at one point a quarter of the way across the row,
        // rather than performItemClick, so the row's own touch handling decides what opens.
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // One second of looper time lets the click posted after the touch run and start the next
        // screen.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        // The started intent is built into a real screen so its shown texts can be read.
        MXStackActivity info = stack(shadowOf(main).getNextStartedActivity());
        java.util.List<String> shown = TestSupport.texts(info.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Meet Info") && shown.contains("Sync"));
    }

    @Test
    public void addMenuGroupConversationOpensTheInviteScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        // The add button opens a PopupWindow, reached through the application's shadow, which
        // records the latest popup.
        main.findViewById(R.id.create_conversation_button).performClick();
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.item_add_group_conversation).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        // Compared by class name string, so the test needs no reference to the invite activity
        // class.
        assertEquals("com.belrazo.binder.ui.invitation.InviteActivity", next.getComponent().getClassName());
        // invite_type is read from the fragment arguments when they exist, otherwise from the
        // intent extras, and either way it must be 1.
        assertEquals(1, next.getExtras().getBundle(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_ARGS) == null
                ? next.getIntExtra("invite_type", 0) : next.getExtras().getBundle(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_ARGS).getInt("invite_type"));
    }

    @Test
    public void createBinderFromTopicThroughReviewAddsItOnTheServer() {
        // The home screen stays below the create screens; CLEAR_TOP brings it back with the new intent.
        org.robolectric.android.controller.ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class).setup().visible();
        // createArgs gives the create screen an empty invitee list.
        MXStackActivity create = stack(stackIntent(CreateBinderFragment.class, createArgs()));
        ((EditText) create.findViewById(R.id.et_topic)).setText("Launch plan");
        // Next goes to the review screen instead of creating the binder; the recorded intent names
        // ReviewFragment.
        create.findViewById(R.id.btn_right_text).performClick();
        ShadowLooper.idleMainLooper();
        Intent toReview = shadowOf(create).getNextStartedActivity();
        assertEquals(ReviewFragment.class.getName(), toReview.getStringExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_CLAZZ));

        MXStackActivity review = stack(toReview);
        assertEquals("Launch plan", ((TextView) review.findViewById(R.id.tv_topic)).getText().toString());
        // Confirming on review sends the create request back to home as an action intent.
        review.findViewById(R.id.btn_right_text).performClick();
        Intent toMain = shadowOf(review).getNextStartedActivity();
        assertEquals("com.belrazo.action.CREATE_BINDER", toMain.getAction());

        // newIntent delivers the action to the live home; the binder exists only after home
        // handles it, as the loop below checks.
        main.newIntent(toMain);
        ShadowLooper.idleMainLooper();
        // Any stored binder named Launch plan counts.
        boolean found = false;
        for (UserBinder b : binders()) {
            found |= "Launch plan".equals(b.getName());
        }
        assertTrue(found);
    }

    @Test
    public void aTopicEditedOnReviewStaysWhenTheEditorIsConfirmedAgainUnchanged() {
        String friendEmail = TestSupport.email("friend");
        // Signing up the friend leaves the friend signed in, so the test's own account signs in
        // again.
        String friend = TestSupport.signUp(friendEmail, "Fay");
        TestSupport.signIn(email);
        // The invitees as the invite screen hands them on: the user first, then the friend.
        ArrayList<Object> invitees = new ArrayList<>();
        // The invitee list holds the current user's contact, then the friend's, each converted
        // with toObject; the emails in InviteesVO follow the same order.
        invitees.add(com.belrazo.binder.ui.vo.ContactInfo.wrap(com.belrazo.binder.model.interactor.MyProfileInteractorImpl.getInstance().getCurrentUser()).toObject());
        invitees.add(com.belrazo.binder.ui.vo.ContactInfo.wrap(new com.belrazo.binder.model.entity.UserObject(friend, null)).toObject());
        InviteesVO inviteesVO = new InviteesVO();
        inviteesVO.setEmails(java.util.Arrays.asList(email, friendEmail));
        Bundle args = createArgs();
        args.putParcelable("invitees", Parcels.wrap(invitees));
        args.putParcelable("invitee_vo", inviteesVO);
        // initial_topic seeds the review's topic as Plans, which the first pass below replaces.
        args.putString("initial_topic", "Plans");
        MXStackActivity review = stack(stackIntent(ReviewFragment.class, args));

        // The topic is edited, then the editor is opened again and closed with Done, the text as it was.
        for (String typed : new String[] {"Garden plans", null}) {
            // Pass 1 types Garden plans and confirms; pass 2 confirms the editor untouched, which
            // must keep Garden plans rather than restore Plans.
            review.findViewById(R.id.row_topic).performClick();
            ShadowLooper.idleMainLooper();
            android.app.AlertDialog editor = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (typed != null) {
                ((EditText) editor.findViewById(R.id.editText)).setText(typed);
            }
            editor.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }

        review.findViewById(R.id.btn_right_text).performClick();
        Intent toMain = shadowOf(review).getNextStartedActivity();
        // The topic handed to home is read from the extra the review screen puts on its intent.
        assertEquals("Garden plans", toMain.getStringExtra("topic_for_create_binder"));
    }

    @Test
    public void choosingATemplateCoverSetsTheReviewCover() {
        Bundle args = createArgs();
        args.putString("initial_topic", "Covers");
        MXStackActivity review = stack(stackIntent(ReviewFragment.class, args));
        // Opening the cover row shows a table of template covers.
        review.findViewById(R.id.row_cover_image).performClick();
        ShadowLooper.idleMainLooper();

        ViewGroup table = (ViewGroup) review.findViewById(R.id.tl_cover_templates);
        // The first cell of the first row; its tag is the template name that the saved cover path
        // must end with.
        View cover = ((TableRow) table.getChildAt(0)).getChildAt(0);
        String tag = (String) cover.getTag();
        cover.performClick();
        ShadowLooper.idleMainLooper();

        review.findViewById(R.id.btn_right_text).performClick();
        Intent toMain = shadowOf(review).getNextStartedActivity();
        String path = toMain.getStringExtra("cover_path_create_binder");
        // The cover must be saved as a file named after the tag under cover_images.
        assertTrue(path, path.endsWith("cover_images/" + tag + ".png"));
        // A length above zero shows the image bytes were written, not just the path chosen.
        assertTrue(new java.io.File(path).length() > 0);
    }

    /** Taps the row of a screen that shows the text, as a finger on it would. */
    private static void tap(View view, String text) {
        // Matches a TextView by its exact text, then climbs to the nearest ancestor with a click
        // listener and clicks that. The search carries on after a match, so every view with this
        // text is tapped.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            while (!view.hasOnClickListeners()) {
                view = (View) view.getParent();
            }
            view.performClick();
            ShadowLooper.idleMainLooper();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tap(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** The member leaves through home's row menu; the owner's chat shows "left" and the settings list the owner alone. */
    @Test
    public void aMemberLeavesABinderThroughTheHomeRowMenu() {
        // The member's id is read while the test's own account is still signed in, before the
        // switch to the owner.
        String me = com.belrazo.binder.model.SdkFactory.getBinderSdk().getUserId();
        String owner = TestSupport.email("owner");
        // Signing up the owner switches the session, so the binder below belongs to the owner.
        TestSupport.signUp(owner, "Olga");
        UserBinder shared = createBinder("Shared plans");
        com.belrazo.binder.model.interactor.BinderInteractorImpl binder = new com.belrazo.binder.model.interactor.BinderInteractorImpl();
        // init with null and load bind this interactor to the shared binder before inviting.
        binder.init(null);
        binder.load(shared.getBinderId());
        InviteesVO invitees = new InviteesVO();
        invitees.setUserIds(java.util.Collections.singletonList(me));
        // Invites the member by user id; the other arguments are passed as given.
        TestSupport.await((Interactor.Callback<Void> cb) -> binder.inviteMembers(invitees, 200, null, true, cb));
        TestSupport.signIn(email);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();

        ListView list = (ListView) main.findViewById(android.R.id.list);
        // Lays the list out so row 0 has a view to open the context menu on.
        list.layout(0, 0, 480, 800);
        assertTrue(list.showContextMenuForChild(list.getChildAt(0)));
        ListView menu = ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        // Settings is expected as the last menu entry, checked by its title before it is clicked.
        int settings = menu.getAdapter().getCount() - 1;
        assertEquals("Settings", String.valueOf(((android.view.MenuItem) menu.getAdapter().getItem(settings)).getTitle()));
        menu.performItemClick(null, settings, menu.getAdapter().getItemId(settings));
        MXStackActivity options = stack(shadowOf(main).getNextStartedActivity());
        // Finds the Leave row anywhere on the settings screen by its text and taps its clickable
        // ancestor, which brings up a confirm dialog.
        tap(options.getWindow().getDecorView(), "Leave");
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The same list taken before leaving must no longer show the binder, so home drops it
        // without being rebuilt.
        assertTrue(!TestSupport.texts(list).contains("Shared plans"));

        TestSupport.signIn(owner);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        ListView rows = (ListView) home.findViewById(android.R.id.list);
        // Row 0 is opened; the owner created only this binder.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        android.app.Activity chat = Robolectric.buildActivity(com.belrazo.binder.ui.conversation.BinderActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().visible().get();
        ShadowLooper.idleMainLooper();
        // The leave shows in the owner's chat as a line naming the member and the binder.
        assertTrue(TestSupport.texts(chat.getWindow().getDecorView()).contains("Tim Lee left Shared plans"));
        chat.findViewById(R.id.btn_binder_more).performClick();
        // The binder's more button opens a screen whose texts must list the owner but not the
        // member who left.
        java.util.List<String> members = TestSupport.texts(stack(shadowOf(chat).getNextStartedActivity()).getWindow().getDecorView());
        assertTrue(members.toString(), members.contains("Olga Lee") && !members.contains("Tim Lee"));
    }
}
