/*
 * Drives the binder screen end to end under Robolectric. Each test signs up a fresh account,
 * creates a binder through the interactor and opens it with the same navigation call the app uses.
 * It then acts on views or on fragment methods and checks either the next intent the activity
 * started or state read back from the server through a separately initialized interactor. The main
 * looper is idled after each action so posted UI work and callbacks finish before any assertion,
 * and every test ends signed out. The static helpers are also used by ChatAndBinderJobsTest.
 */
package com.belrazo.binder.ui.conversation;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.TestSupport;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.vo.UserBinderVO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import static com.belrazo.binder.TestSupport.await;
import static com.belrazo.binder.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The binder screen: open it, its chat, and what its buttons and tabs reach. */
@RunWith(RobolectricTestRunner.class)
public class BinderJobsTest {

    /** Signs up a new user and makes a binder named name; returns it. */
    static UserBinder userWithBinder(String name) {
        // The email helper makes the address, so each call signs up a new account. The assertion
        // stops the test early if no session came of the sign-up.
        TestSupport.signUp(TestSupport.email("conv"), "Ann");
        assertTrue(ApplicationDelegate.isLoggedIn());
        // await gives createBinder a callback and returns the binder that callback delivers, so
        // the caller gets the server's binder with its id.
        return await((Interactor.Callback<UserBinder> cb) -> new UserBindersInteractorImpl().createBinder(name, cb));
    }

    /** Opens the binder the way the app does (Navigator.navigateToChat) and builds the started screen. */
    static BinderActivity open(UserBinder binder, android.app.Activity from) {
        // The navigator takes a view object rather than the entity, so the binder is copied into a
        // UserBinderVO first.
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(binder);
        Navigator.navigateToChat(from, vo);
        // Under Robolectric, starting an activity only records the intent. The test takes it from
        // the launcher's shadow, so the binder screen is built with exactly the extras the app
        // sends.
        Intent started = shadowOf(from).getNextStartedActivity();
        // setup runs the create, start and resume steps, and visible attaches the window so views
        // are laid out and can take clicks.
        BinderActivity activity = Robolectric.buildActivity(BinderActivity.class, started).setup().visible().get();
        // Runs work the activity posted while starting, such as fragment transactions, so callers
        // can look fragments up at once.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static BinderFragment fragment(BinderActivity activity) {
        // The result is null when no fragment was added under BinderFragment.TAG; callers use it
        // without a check.
        return (BinderFragment) activity.getSupportFragmentManager().findFragmentByTag(BinderFragment.TAG);
    }

    static android.app.Activity home() {
        // A bare started activity that only serves as the screen navigateToChat launches from.
        return Robolectric.buildActivity(android.app.Activity.class).setup().get();
    }

    @After
    public void signOut() {
        // JUnit runs this after every test, failed ones included, so the next test's sign-up
        // starts without a leftover session.
        TestSupport.signOut();
    }

    /** The binder screen opens on its chat tab, titled with the binder, and is the opened binder. */
    @Test
    public void openBinderShowsTitleAndChatTab() {
        UserBinder binder = userWithBinder("Garden plans");
        BinderActivity activity = open(binder, home());

        TextView title = (TextView) activity.findViewById(R.id.tv_title);
        assertEquals("Garden plans", title.getText().toString());
        // The chat tab must be current, with its child fragment present under the "chat_fragment"
        // tag.
        BinderFragment f = fragment(activity);
        assertEquals(BinderFragment.TAB_CHAT, f.getCurrentTabItem());
        assertNotNull(f.getChildFragmentManager().findFragmentByTag("chat_fragment"));
        // The application delegate must record this binder as the opened one, matched by binder
        // id.
        assertEquals(binder.getBinderId(), ApplicationDelegate.getInstance().getOpenedBinder().getBinderId());
    }

    /**
     * Messages typed and sent in the chat reach the server and read in the list's rows under their sender's
     * name; no row shows an empty button or a spinner.
     */
    @Test
    public void chatSendsMessageAndShowsIt() {
        UserBinder binder = userWithBinder("Chat room");
        BinderActivity activity = open(binder, home());
        // The chat is a child fragment of the binder fragment, so it is looked up in the child
        // fragment manager.
        ChatFragment chat = (ChatFragment) fragment(activity).getChildFragmentManager().findFragmentByTag("chat_fragment");

        // Each text is typed, sent with a click, and the looper idled so the send completes before
        // the next text replaces the field.
        for (String text : new String[] {"hello there", "see you at noon"}) {
            ((EditText) chat.getView().findViewById(R.id.et_chat_message)).setText(text);
            chat.getView().findViewById(R.id.btn_chat_send).performClick();
            ShadowLooper.idleMainLooper();
        }

        // A separate feeds interactor bound to the same binder id reads what the server holds,
        // independent of the chat's own list.
        BinderObject obj = new BinderObject();
        obj.setObjectId(binder.getBinderId());
        BinderFeedsInteractorImpl feeds = new BinderFeedsInteractorImpl();
        feeds.init(obj, null);
        boolean onServer = false;
        // Feeds that are not comments have a null comment and are skipped. Finding the first
        // message is enough to prove the send reached the server.
        for (BinderFeed feed : await((Interactor.Callback<Collection<BinderFeed>> cb) -> feeds.retrieveAllFeeds(cb))) {
            if (feed.getBinderComment() != null && "hello there".equals(feed.getBinderComment().getText())) {
                onServer = true;
            }
        }
        assertTrue(onServer);
        android.widget.ListView list = (android.widget.ListView) chat.getView().findViewById(R.id.lv_chat);
        List<String> messages = new ArrayList<>();
        // Rows are built straight from the adapter rather than taken from the list's children, so
        // rows that would be off screen are checked too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            // Measuring at a fixed 1080 width with unspecified height, then laying out at the
            // measured height, gives each view in the row real positions. The below-the-sender
            // check needs those positions.
            row.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED));
            row.layout(0, 0, 1080, row.getMeasuredHeight());
            // Depth-first walk of the row's view tree, with the deque used as a stack starting
            // from the row itself.
            java.util.Deque<android.view.View> views = new java.util.ArrayDeque<>(java.util.Collections.singletonList(row));
            // -1 means no sender name has been seen yet in this row. A message text met before any
            // name fails the check.
            int nameBottom = -1;
            while (!views.isEmpty()) {
                android.view.View v = views.pop();
                // A hidden view is skipped along with its whole subtree, so only what is shown
                // must pass the spinner and empty-button rules.
                if (v.getVisibility() != android.view.View.VISIBLE) {
                    continue;
                }
                assertFalse("a row shows a spinner", v instanceof android.widget.ProgressBar);
                assertFalse("a row shows an empty button", v instanceof android.widget.Button && ((android.widget.Button) v).getText().length() == 0);
                // getTop is relative to the parent, so tops are summed up the parent chain to the
                // row. For example, a text at 40 inside a box at 24 sits at 64 in the row.
                int top = 0;
                for (android.view.View p = v; p != row; p = (android.view.View) p.getParent()) {
                    top += p.getTop();
                }
                // The sender label must read the exact expected name text. Its bottom edge in row
                // coordinates is kept for the message text that follows.
                if (v.getId() == R.id.tv_actor_name) {
                    assertEquals("Ann Lee:", ((TextView) v).getText().toString());
                    nameBottom = top + v.getHeight();
                } else if (v.getId() == R.id.tv_talk_content) {
                    // The message must start at or below the sender's bottom edge. With a name
                    // ending at 64, a text whose top is 60 fails.
                    assertTrue("the text reads below its sender", nameBottom > 0 && top >= nameBottom);
                    messages.add(((TextView) v).getText().toString());
                }
                if (v instanceof android.view.ViewGroup) {
                    // Children are pushed last to first, so they pop first to last, and texts are
                    // collected in on-screen order.
                    for (int c = ((android.view.ViewGroup) v).getChildCount() - 1; c >= 0; c--) {
                        views.push(((android.view.ViewGroup) v).getChildAt(c));
                    }
                }
            }
        }
        // Exactly the two texts, in the order sent; any other message row would add to the list
        // and fail.
        assertEquals(java.util.Arrays.asList("hello there", "see you at noon"), messages);
    }

    /** The whiteboard entry of the chat's add panel makes a whiteboard file in the binder and opens it. */
    @Test
    public void addWhiteboardFromChatCreatesFileAndOpensIt() {
        UserBinder binder = userWithBinder("Sketches");
        BinderActivity activity = open(binder, home());
        android.os.Bundle extras = new android.os.Bundle();
        // REQUEST_FROM set to CHAT tells the fragment the request comes from the chat.
        extras.putString("REQUEST_FROM", "CHAT");
        // The fragment's entry handler is called directly with entry 1 and a null second argument
        // instead of tapping the panel.
        fragment(activity).onFileEntryClick(1, null, extras);
        ShadowLooper.idleMainLooper();

        BinderObject obj = new BinderObject();
        obj.setObjectId(binder.getBinderId());
        com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl files =
                new com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl();
        // The files interactor is bound to the binder by id, so it lists the server's files for
        // it.
        files.init(obj, null);
        // The binder starts empty, so exactly one file listed with a null folder argument means
        // the entry made one.
        assertEquals(1, await((Interactor.Callback<List<com.belrazo.binder.model.entity.BinderFile>> cb) ->
                files.retrieveSubFiles(null, cb)).size());
        // The next started activity must be the page viewer that opens the new file.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.belrazo.binder.ui.pageview.PagerActivity.class.getName(), page.getComponent().getClassName());
    }

    /** Inviting from the binder opens the invite screen; its answer (bus 116) adds the member on the server. */
    @Test
    public void inviteMembersAddsThemToTheBinder() {
        // The friend's account is made and signed out first, so it exists on the server before the
        // inviter signs up and owns the binder.
        String friend = TestSupport.email("friend");
        TestSupport.signUp(friend, "Bo");
        TestSupport.signOut();
        UserBinder binder = userWithBinder("Team room");
        BinderActivity activity = open(binder, home());
        BinderObject obj = new BinderObject();
        obj.setObjectId(binder.getBinderId());

        // Called on the fragment directly; the invite screen it starts is never built, only its
        // intent is checked.
        fragment(activity).addTeamMembers(obj);
        Intent invite = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.belrazo.binder.ui.invitation.InviteActivity.class.getName(), invite.getComponent().getClassName());
        // invite_type travels inside the nested primary_fragment_args bundle, which holds the
        // invite fragment's arguments.
        assertEquals(4, invite.getBundleExtra("primary_fragment_args").getInt("invite_type"));

        com.belrazo.binder.model.vo.InviteesVO invitees = new com.belrazo.binder.model.vo.InviteesVO();
        invitees.setEmails(java.util.Collections.singletonList(friend));
        // Rather than driving the invite screen, the test posts the answer that screen would give
        // on the bus, with code 116 as in the method comment.
        com.belrazo.binder.ui.eventbus.BusProvider.getInstance().post(
                new com.belrazo.binder.ui.eventbus.ActionEvent(invitees, 116));
        ShadowLooper.idleMainLooper();

        com.belrazo.binder.model.interactor.BinderInteractorImpl members =
                new com.belrazo.binder.model.interactor.BinderInteractorImpl();
        // init with null and then load with the binder is the order used here before members can
        // be retrieved.
        members.init(null);
        members.load(binder);
        List<String> emails = new ArrayList<>();
        for (com.belrazo.binder.model.entity.BinderMember m : await(
                (Interactor.Callback<List<com.belrazo.binder.model.entity.BinderMember>> cb) -> members.retrieveMembers(cb))) {
            emails.add(m.getEmail());
        }
        // The member emails are the failure message, so a missing invitee shows who was found.
        assertTrue(emails.toString(), emails.contains(friend));
    }

    /** The more button opens the binder's settings, which show the binder. */
    @Test
    public void moreButtonOpensBinderSettings() {
        UserBinder binder = userWithBinder("Budget 2027");
        BinderActivity activity = open(binder, home());
        // The more button starts a stack activity; the fragment it hosts is named by the
        // primary_fragment_clazz extra.
        activity.findViewById(R.id.btn_binder_more).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.belrazo.binder.ui.conversation.settings.BinderSettingsFragment.class.getName(),
                settings.getStringExtra("primary_fragment_clazz"));

        // Building the stack activity from that same intent makes it host the settings fragment,
        // so its texts can be searched.
        android.app.Activity stack = Robolectric.buildActivity(
                com.belrazo.binder.ui.common.MXStackActivity.class, settings).setup().visible().get();
        ShadowLooper.idleMainLooper();
        assertTrue(texts(stack.getWindow().getDecorView()).toString(),
                texts(stack.getWindow().getDecorView()).contains("Budget 2027"));
        // The owner's presence is a small badge at the avatar's corner, not a blob over the avatar.
        android.view.ViewGroup avatar = (android.view.ViewGroup) stack.findViewById(R.id.iv_member_avatar);
        // The badge is taken as the avatar group's third child, so the check depends on that child
        // order.
        android.view.View badge = avatar.getChildAt(2);
        assertEquals(android.view.View.VISIBLE, badge.getVisibility());
        // The badge is at most a third of the avatar's width, and its left and top edges lie in
        // the lower right quarter. For a 120 px avatar, a badge of 40 px or less starting at 60 or
        // more passes.
        assertTrue(badge.getWidth() + "/" + avatar.getWidth(), badge.getWidth() * 3 <= avatar.getWidth()
                && badge.getLeft() >= avatar.getWidth() / 2 && badge.getTop() >= avatar.getHeight() / 2);
    }

    /** The meet tab starts a meet: the meet SDK keeps the session and the meet screen opens. */
    @Test
    public void meetTabStartsMeet() {
        UserBinder binder = userWithBinder("Standup");
        BinderActivity activity = open(binder, home());
        ((android.widget.RadioButton) activity.findViewById(R.id.btn_meet)).setChecked(true);
        // Checking the Meet radio button switches tabs as a tap would. The idle lets the meet
        // options child fragment be added under its tag.
        ShadowLooper.idleMainLooper();
        android.support.v4.app.Fragment meet = fragment(activity).getChildFragmentManager()
                .findFragmentByTag("meet_option_fragment");
        meet.getView().findViewById(R.id.btn_start_meet).performClick();
        ShadowLooper.idleMainLooper();

        // The manager reports a meet in progress once the start has gone through, and the meet
        // screen is the next activity started.
        assertTrue(com.belrazo.binder.ui.meet.LiveMeetManager.isMeetInProgress());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.belrazo.binder.ui.meet.LiveMeetActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Opening a to-do of the binder shows it in the detail drawer. */
    @Test
    public void openTodoShowsItInTheDrawer() {
        UserBinder binder = userWithBinder("Chores");
        BinderObject obj = new BinderObject();
        obj.setObjectId(binder.getBinderId());
        com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl todos =
                new com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl();
        todos.init(obj, null);
        // The to-do is created through the interactor before the screen opens, so the binder
        // already holds it when opened.
        com.belrazo.binder.model.entity.BinderTodo todo = await(
                (Interactor.Callback<com.belrazo.binder.model.entity.BinderTodo> cb) -> todos.createTodo("Water the plants", null, cb));
        BinderActivity activity = open(binder, home());

        // openTodo is called on the fragment directly and starts the drawer sliding toward the end
        // edge.
        fragment(activity).openTodo(todo);
        android.support.v4.widget.DrawerLayout drawer =
                (android.support.v4.widget.DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Forty steps of 50 ms move the clock two seconds in all, stepping the slide until it
        // settles open.
        for (int i = 0; i < 40; i++) {
            // The slide advances on each frame; nothing draws frames here, so step them.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            drawer.computeScroll();
        }
        // END is the drawer at the end edge, the right side in left-to-right layouts.
        assertTrue(drawer.isDrawerOpen(android.support.v4.view.GravityCompat.END));
        assertTrue(texts(activity.findViewById(R.id.todo_details)).toString(),
                texts(activity.findViewById(R.id.todo_details)).contains("Water the plants"));
    }

    /** The search button opens the search of this binder. */
    @Test
    public void searchButtonOpensBinderSearch() {
        UserBinder binder = userWithBinder("Recipes");
        BinderActivity activity = open(binder, home());
        activity.findViewById(R.id.btn_search).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.belrazo.binder.ui.search.binder.BinderSearchActivity.class.getName(),
                search.getComponent().getClassName());
        // The entity extra is a Parceler-wrapped BinderObjectVO. Unwrapping and converting it must
        // give back the opened binder's id.
        com.belrazo.binder.ui.vo.BinderObjectVO vo = org.parceler.Parcels.unwrap(search.getParcelableExtra("entity"));
        assertEquals(binder.getBinderId(), vo.toBinderObject().getObjectId());
    }
    /** With the org's branding hiding to-dos, the meet tab is still reported as the meet tab. */
    @Test
    public void meetTabIsReportedWhenBrandingHidesTodo() {
        UserBinder binder = userWithBinder("Branded");
        // An org is created for the signed-in user so there is an org whose tags can be set.
        await((Interactor.Callback<Void> cb) -> MyProfileInteractorImpl.getInstance().createOrg("Acme", "pro", cb));
        // ENTITY_UPDATE aimed at the org id carries a tags map; Show_Todo set to "0" is the
        // branding that hides to-dos here.
        com.belrazo.isdk.protocol.JsonRequest req = com.belrazo.binder.model.Requests.request(
                "ENTITY_UPDATE", MyProfileInteractorImpl.getInstance().getOrgId(), null);
        java.util.Map<String, Object> tags = new java.util.HashMap<>();
        tags.put("Show_Todo", "0");
        req.addDataItem("tags", tags);
        // The update must succeed before the screen opens, since the screen reads the tags when it
        // is built.
        assertTrue(com.belrazo.binder.model.Requests.isSuccess(com.belrazo.binder.model.Requests.send(req)));
        BinderActivity activity = open(binder, home());
        // The hidden to-do button proves the branding reached the screen before the tab is
        // checked.
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.btn_todo).getVisibility());

        ((android.widget.RadioButton) activity.findViewById(R.id.btn_meet)).setChecked(true);
        ShadowLooper.idleMainLooper();

        // With the to-do tab gone, the meet tab must still be reported as TAB_MEET.
        assertEquals(BinderFragment.TAB_MEET, fragment(activity).getCurrentTabItem());
    }
    /** A host app's meet-option callback hears audio as audio and video as video. */
    @Test
    public void meetOptionCallbackGetsAudioAndVideoInItsOrder() {
        UserBinder binder = userWithBinder("Host app meet");
        // A final array lets the anonymous callback record results. Slot 0 marks that it ran, 1
        // holds the VoIP flag and 2 the video flag.
        final boolean[] heard = new boolean[3];
        // The callback is set on MXUICustomizer statically; the finally block clears it so later
        // tests run without it.
        com.belrazo.binder.sdk.MXUICustomizer.setMeetOptionCallback(new com.belrazo.binder.sdk.MeetOptionCallback() {
            @Override
            public void onStartMeet(String binderId, String subject, boolean bUseVoip, boolean bUseVideo, List<String> emails) {
                heard[0] = true;
                heard[1] = bUseVoip;
                heard[2] = bUseVideo;
            }
        });
        try {
            BinderActivity activity = open(binder, home());
            ((android.widget.RadioButton) activity.findViewById(R.id.btn_meet)).setChecked(true);
            // The idle lets the meet options fragment be added before its view is looked up.
            ShadowLooper.idleMainLooper();
            android.view.View meet = fragment(activity).getChildFragmentManager()
                    .findFragmentByTag("meet_option_fragment").getView();
            ((android.widget.CompoundButton) meet.findViewById(R.id.switch_audio_on)).setChecked(true);
            ((android.widget.CompoundButton) meet.findViewById(R.id.switch_video_on)).setChecked(false);
            // Audio on and video off differ on purpose, so callback arguments arriving in swapped
            // order fail one of the two checks.
            meet.findViewById(R.id.btn_start_meet).performClick();
            ShadowLooper.idleMainLooper();

            assertTrue(heard[0]);
            assertTrue("audio", heard[1]);
            assertTrue("video", !heard[2]);
        } finally {
            // Reset even when an assertion fails, so the static callback does not leak into other
            // tests.
            com.belrazo.binder.sdk.MXUICustomizer.setMeetOptionCallback(null);
        }
    }

    /** A finger on a member's box in the meet options unticks the member, who is then not invited. */
    @Test
    public void aFingerOnAMembersBoxUnticksTheMember() {
        String bob = TestSupport.email("bob");
        // The second account exists before the inviter signs up; it is then invited straight
        // through the interactor, so it appears among the meet options' members.
        TestSupport.signUp(bob, "Bob");
        TestSupport.signOut();
        UserBinder binder = userWithBinder("Meet room");
        com.belrazo.binder.model.interactor.BinderInteractorImpl members = new com.belrazo.binder.model.interactor.BinderInteractorImpl();
        members.init(null);
        members.load(binder);
        com.belrazo.binder.model.vo.InviteesVO who = new com.belrazo.binder.model.vo.InviteesVO();
        who.setEmails(java.util.Collections.singletonList(bob));
        await((Interactor.Callback<Void> cb) -> members.inviteMembers(who, 200, null, true, cb));
        BinderActivity activity = open(binder, home());
        // A click on the Meet button, then a one-second idle for the tab change and the tasks it
        // delays.
        activity.findViewById(R.id.btn_meet).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // a phone-sized screen; the tab pager scrolls to Meet as the screen is drawn
        android.view.View decor = activity.getWindow().getDecorView();
        // Measure, layout and a draw into a phone-sized bitmap give the grid real children at real
        // window positions; layout alone skips the draw pass.
        decor.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888)));
        android.view.View meet = fragment(activity).getChildFragmentManager().findFragmentByTag("meet_option_fragment").getView();
        android.widget.GridView grid = (android.widget.GridView) meet.findViewById(android.R.id.list);
        android.view.View box = null;
        // Only laid-out rows are grid children. The row whose texts include the member's full name
        // yields its check box.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (texts(grid.getChildAt(i)).contains("Bob Lee")) box = grid.getChildAt(i).findViewById(R.id.cb_indicator);
        }
        int[] at = new int[2];
        box.getLocationInWindow(at);
        // The box's centre in window coordinates. A 60 by 60 box at 900, 500 gives a touch at 930,
        // 530.
        float x = at[0] + box.getWidth() / 2f, y = at[1] + box.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap. Sending it through the decor
        // view lets normal touch dispatch pick whatever view is on top there.
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        // No member may be left checked after the tap, read from the adapter's own checked set.
        assertEquals(0, ((com.belrazo.binder.ui.conversation.meetoption.MeetMembersAdapter) grid.getAdapter()).getCheckedItems().size());
    }
}
