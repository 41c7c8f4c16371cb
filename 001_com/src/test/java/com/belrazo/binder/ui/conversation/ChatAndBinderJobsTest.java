/*
 * End-to-end Robolectric tests of the home list, the binder creation flow, and the chat's rows and
 * menus. Each test signs up fresh accounts with unique emails. Each next screen is built from the
 * intent the previous one started, or that intent is handed back to MainActivity with newIntent,
 * so screens chain as they do in the app. The main looper is idled after each action. Results are
 * read back from the server through freshly initialized interactors, or from view texts after a
 * phone-sized layout. BinderJobsTest's open, home and fragment helpers serve for the binder
 * screen, and every test ends signed out.
 */
package com.belrazo.binder.ui.conversation;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.TestSupport;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.vo.UserCategoryVO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Binder and chat jobs: creating a binder with its invitees, the live home list, the chat's rows and menus. */
@RunWith(RobolectricTestRunner.class)
public class ChatAndBinderJobsTest {

    /**
     * Counts addresses made in this test run. Together with nanoTime it keeps every generated
     * email distinct.
     */
    private static int sCount;

    private static String email(String who) {
        // The counter is pre-incremented, so the first call for "bo" yields bo1, then a dot and
        // the current nanoTime, then the fixed domain.
        return who + (++sCount) + "." + System.nanoTime() + "@example.com";
    }

    private static UserBinder newBinder(String name) {
        // The binder belongs to whoever is signed in at the time of the call.
        return TestSupport.await((Interactor.Callback<UserBinder> cb) -> new UserBindersInteractorImpl().createBinder(name, cb));
    }

    private static ActivityController<MainActivity> home() {
        // MainActivity is built, started and made visible; the idle lets its first load fill the
        // list before callers read it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static List<BinderFeed> feeds(String binderId) {
        BinderFeedsInteractorImpl feeds = new BinderFeedsInteractorImpl();
        // The BinderObject is built from the id alone, enough for the feeds interactor to reach
        // that binder.
        feeds.init(new BinderObject(binderId), null);
        // The returned collection is copied into a list for callers.
        return new ArrayList<>(TestSupport.await((Interactor.Callback<Collection<BinderFeed>> cb) -> feeds.retrieveAllFeeds(cb)));
    }

    private static ChatFragment chat(BinderActivity activity) {
        // The chat is a child of the binder fragment, so it is found through that fragment's child
        // manager.
        return (ChatFragment) BinderJobsTest.fragment(activity).getChildFragmentManager().findFragmentByTag("chat_fragment");
    }

    /** The list's row on screen (laid out as a phone draws it) that shows the text. */
    private static View shownRow(ListView list, String text) {
        // List rows exist as children only after layout, so the whole window is laid out at 1080
        // by 1920 first. The result is the first child whose texts contain the text, or null when
        // no such row is on screen.
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestSupport.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @After
    public void signOut() {
        TestSupport.signOut();
    }

    /** A binder made on the review screen with two invitees has both as members, and each sees it on home. */
    @Test
    public void binderCreatedWithTwoInviteesHasThemAsMembersOnTheirHome() {
        // Two unique friend addresses. Both accounts are signed up and signed out first so they
        // exist before the inviter signs up.
        List<String> friends = java.util.Arrays.asList(email("bo"), email("cy"));
        for (String friend : friends) {
            TestSupport.signUp(friend, "Bo");
            TestSupport.signOut();
        }
        TestSupport.signUp(email("ann"), "Ann");
        ActivityController<MainActivity> main = home();
        main.get().findViewById(R.id.create_conversation_button).performClick();
        // The create button shows a popup window; its content's texts must be the three choices in
        // this order.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(java.util.Arrays.asList("Direct Message", "Group Chat", "Meet Now"), TestSupport.texts(menu));
        // Group Chat starts the invite activity, which is built from the intent MainActivity
        // started.
        menu.findViewById(R.id.item_add_group_conversation).performClick();
        android.app.Activity invite = Robolectric.buildActivity(com.belrazo.binder.ui.invitation.InviteActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().visible().get();
        ShadowLooper.idleMainLooper();
        for (String friend : friends) {
            // Focus goes to the search field before the address is typed in it.
            invite.findViewById(R.id.search_query).requestFocus();
            ((android.widget.EditText) invite.findViewById(R.id.search_query)).setText(friend);
            ListView contacts = (ListView) invite.findViewById(android.R.id.list);
            View root = contacts.getRootView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            // Laying out the window gives the list's first row a real position to touch.
            root.layout(0, 0, 1080, 1920);
            // a finger on the typed email's row, beside its check box
            View email = contacts.getChildAt(0).findViewById(R.id.tv_title);
            // x is the centre of the title view within the row. y adds the row's top, since the
            // event goes to the list. A row at 0 with a title at 20 and 40 high gives y of 40.
            float x = email.getLeft() + email.getWidth() / 2f, y = contacts.getChildAt(0).getTop() + email.getTop() + email.getHeight() / 2f;
            long t = android.os.SystemClock.uptimeMillis();
            contacts.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            contacts.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
            // A one-second idle lets the tap's delayed handling and the search update run before
            // the next friend is typed.
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        }
        // The picks show side by side, each with its name (as picked) on one line.
        android.view.ViewGroup picks = (android.view.ViewGroup) invite.findViewById(R.id.layout_avatar);
        // The picks area must hold both typed addresses.
        assertTrue(TestSupport.texts(picks).containsAll(friends));
        for (int i = 0; i < picks.getChildCount(); i++) {
            // Every pick shares the first pick's top edge, so they sit in one row, and each name
            // takes a single line.
            assertEquals(picks.getChildAt(0).getTop(), picks.getChildAt(i).getTop());
            assertEquals(1, ((android.widget.TextView) picks.getChildAt(i).findViewById(R.id.tv_name)).getLineCount());
        }
        // The right-hand button moves on: invite, then topic, then review, each screen built from
        // the intent its predecessor started.
        invite.findViewById(R.id.btn_right_text).performClick();
        android.app.Activity topic = Robolectric.buildActivity(com.belrazo.binder.ui.common.MXStackActivity.class,
                shadowOf(invite).getNextStartedActivity()).setup().visible().get();
        ((android.widget.EditText) topic.findViewById(R.id.et_topic)).setText("Trip");
        topic.findViewById(R.id.btn_right_text).performClick();
        android.app.Activity review = Robolectric.buildActivity(com.belrazo.binder.ui.common.MXStackActivity.class,
                shadowOf(topic).getNextStartedActivity()).setup().visible().get();
        ShadowLooper.idleMainLooper();
        // The member count must start with 3: the creator and the two picks.
        assertTrue(TestSupport.texts(review.findViewById(R.id.tv_member_count)).toString(),
                TestSupport.texts(review.findViewById(R.id.tv_member_count)).get(0).startsWith("3"));
        review.findViewById(R.id.btn_right_text).performClick();
        // The review screen's started intent goes back to the existing MainActivity through
        // newIntent. MainActivity then starts the new binder's screen with a UserBinderVO extra.
        main.newIntent(shadowOf(review).getNextStartedActivity());
        ShadowLooper.idleMainLooper();

        UserBinder trip = ((UserBinderVO) Parcels.unwrap(shadowOf(main.get()).getNextStartedActivity()
                .getParcelableExtra("UserBinderVO"))).toUserBinder();
        List<String> emails = new ArrayList<>();
        for (BinderMember m : trip.getInnerBinder().getMembers()) {
            emails.add(m.getEmail());
        }
        // Exactly three members, including both friends; the email list is the failure message.
        assertTrue(emails.toString(), emails.containsAll(friends) && emails.size() == 3);
        for (String friend : friends) {
            // Each friend signs in and builds a fresh home, whose list must show the binder.
            TestSupport.signIn(friend);
            assertTrue(TestSupport.texts(home().get().findViewById(android.R.id.list)).contains("Trip"));
        }
    }

    /**
     * The create action with no topic (as Navigator.navigateToCreateBinder sends it) still makes a binder,
     * and the cover, category and org-only flag that the review screen adds to it are kept.
     */
    @Test
    public void createBinderActionWithoutTopicMakesABinderWithItsCoverCategoryAndOrgOnly() throws Exception {
        TestSupport.signUp(email("ann"), "Ann");
        // A category is created first so the create intent can carry a real one.
        UserCategory work = TestSupport.await((Interactor.Callback<UserCategory> cb) -> new UserCategoriesInteractorImpl().createCategory("Work", cb));
        // The temp file serves only as the cover path, and the binder must keep that path as its
        // thumbnail path.
        File cover = File.createTempFile("cover", ".png");
        ActivityController<MainActivity> main = home();
        // The create intent comes from MainActivity itself and has no topic; the extras below
        // stand for what the review screen adds.
        Intent create = MainActivity.getStartIntentForCreateBinder(RuntimeEnvironment.getApplication());
        create.putExtra("cover_path_create_binder", cover.getPath());
        create.putExtra("org_member_only", true);
        UserCategoryVO category = new UserCategoryVO();
        category.copyFrom(work);
        create.putExtra("UserCategoryVO", Parcels.wrap(category));
        // The intent goes to the running MainActivity through newIntent, the path by which create
        // actions reach it.
        main.newIntent(create);
        ShadowLooper.idleMainLooper();

        // MainActivity opens the made binder next, and its started intent carries the binder as a
        // wrapped UserBinderVO.
        UserBinder made = ((UserBinderVO) Parcels.unwrap(shadowOf(main.get()).getNextStartedActivity()
                .getParcelableExtra("UserBinderVO"))).toUserBinder();
        // The account must hold exactly one binder, so one was made despite the missing topic.
        assertEquals(1, TestSupport.await((Interactor.Callback<Collection<UserBinder>> cb) ->
                new UserBindersInteractorImpl().retrieveBinders(false, cb)).size());
        // With no topic, the name is empty.
        assertEquals("", made.getName());
        assertEquals(work.getId(), made.getCategory().getId());
        assertEquals(cover.getPath(), made.getThumbnailPath());
        // The org_member_only extra set to true must leave the binder restricted.
        assertTrue(made.isRestricted());
    }

    /** Binders created or deleted by other screens show on, and leave, the home list at once. */
    @Test
    public void homeListFollowsChangesMadeElsewhere() {
        TestSupport.signUp(email("ann"), "Ann");
        // The old binder exists before home opens, so it starts on the list.
        UserBinder old = newBinder("Old plans");
        MainActivity main = home().get();
        ListView list = (ListView) main.findViewById(android.R.id.list);

        // Both changes go through interactors, not through home, so only the list's own updates
        // can reflect them.
        newBinder("New plans");
        BinderInteractorImpl binder = new BinderInteractorImpl();
        binder.load(old);
        TestSupport.await((Interactor.Callback<Void> cb) -> binder.deleteBinder(cb));
        // The idle lets the change notifications reach the list before its texts are read.
        ShadowLooper.idleMainLooper();

        List<String> rows = TestSupport.texts(list);
        assertTrue(rows.toString(), rows.contains("New plans"));
        assertFalse(rows.toString(), rows.contains("Old plans"));
    }

    /** The home list's filter panel starts closed, so the first tap on the filter opens it. */
    @Test
    public void firstTapOnTheFilterOpensThePanel() {
        TestSupport.signUp(email("ann"), "Ann");
        MainActivity main = home().get();
        // Before any tap, the filter panel is gone.
        assertEquals(View.GONE, main.findViewById(R.id.filter_layout).getVisibility());

        main.findViewById(R.id.binder_filter).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, main.findViewById(R.id.filter_layout).getVisibility());
    }

    /** A binder whose page has a comment opens its chat with the comment's row. */
    @Test
    public void chatWithACommentedPageOpens() {
        TestSupport.signUp(email("ann"), "Ann");
        UserBinder binder = newBinder("Reviews");
        FileImportInteractorImpl importer = new FileImportInteractorImpl();
        importer.init(new BinderObject(binder.getBinderId()));
        // A whiteboard file of 800 by 600 gives the binder a page that can hold a comment.
        BinderFile file = TestSupport.await((Interactor.Callback<BinderFile> cb) -> importer.createWhiteboardFile(null, 800, 600, "Board", cb));
        PageProfileInteractorImpl page = new PageProfileInteractorImpl();
        // The page interactor is bound to the file's first page, and the comment is made on that
        // page.
        page.init(file.getFirstPage(), null);
        TestSupport.await((Interactor.Callback<com.belrazo.binder.model.entity.BinderComment> cb) -> page.createComment("Nice page", null, 0, cb));

        // The chat opens with the whiteboard file and its comment already in the binder.
        BinderActivity activity = BinderJobsTest.open(binder, BinderJobsTest.home());
        List<String> rows = TestSupport.texts(chat(activity).getView().findViewById(R.id.lv_chat));
        assertTrue(rows.toString(), rows.contains("Nice page"));
    }

    /** A long press on a message offers Favorite and Copy to; Copy to forwards the text to the picked binder. */
    @Test
    public void messageMenuFavouritesAndCopiesToAnotherBinder() {
        TestSupport.signUp(email("ann"), "Ann");
        UserBinder target = newBinder("Archive");
        UserBinder binder = newBinder("Talk");
        BinderActivity activity = BinderJobsTest.open(binder, BinderJobsTest.home());
        ChatFragment chat = chat(activity);
        ((android.widget.EditText) chat.getView().findViewById(R.id.et_chat_message)).setText("keep this");
        // The message is sent through the chat itself, so its row comes from the chat's own list.
        chat.getView().findViewById(R.id.btn_chat_send).performClick();
        ShadowLooper.idleMainLooper();

        ListView list = (ListView) chat.getView().findViewById(R.id.lv_chat);
        // a finger held on the message's text
        View text = shownRow(list, "keep this").findViewById(R.id.tv_talk_content);
        int[] at = new int[2];
        text.getLocationInWindow(at);
        float x = at[0] + text.getWidth() / 2f, y = at[1] + text.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // The finger goes down and stays down for a one-second idle, long enough for the
        // long-press handler to fire before the up.
        list.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        list.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // Robolectric keeps the last popup menu shown, which here is the message menu.
        PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            items.add(menu.getMenu().getItem(i).getTitle().toString());
        }
        assertTrue(items.toString(), items.contains("Favorite") && items.contains("Copy to"));
        // Favorite marks the shown row at once.
        menu.getMenu().performIdentifierAction(com.belrazo.binder.ui.chat.ChatPopupMenu.BTN_FAVORITE, 0);
        ShadowLooper.idleMainLooper();
        // shownRow lays out again, so the row read is the refreshed one.
        assertEquals(View.VISIBLE, shownRow(list, "keep this").findViewById(R.id.iv_favorite).getVisibility());

        // The same menu object is used again for Copy to; it starts a binder picker in a stack
        // activity.
        menu.getMenu().performIdentifierAction(com.belrazo.binder.ui.chat.ChatPopupMenu.BTN_COPY, 0);
        ShadowLooper.idleMainLooper();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        android.app.Activity chooser = Robolectric.buildActivity(com.belrazo.binder.ui.common.MXStackActivity.class, pick).setup().visible().get();
        ShadowLooper.idleMainLooper();
        ListView binders = (ListView) chooser.findViewById(android.R.id.list);
        // Rows are built from the adapter and matched by text; the Archive row is clicked as an
        // item.
        for (int i = 0; i < binders.getAdapter().getCount(); i++) {
            if (TestSupport.texts(binders.getAdapter().getView(i, null, binders)).contains("Archive")) {
                binders.performItemClick(binders.getAdapter().getView(i, null, binders), i, i);
            }
        }
        ShadowLooper.idleMainLooper();

        boolean forwarded = false;
        // |= keeps the flag true once any comment in the target binder has the forwarded text.
        for (BinderFeed feed : feeds(target.getBinderId())) {
            forwarded |= feed.getBinderComment() != null && "keep this".equals(feed.getBinderComment().getText());
        }
        assertTrue(forwarded);
    }

    /** A file shared into the app lands in the binder picked for it when that binder opens. */
    @Test
    public void openInFileIsUploadedToThePickedBinder() throws Exception {
        TestSupport.signUp(email("ann"), "Ann");
        UserBinder binder = newBinder("Inbox");
        // A few bytes are written so the file has content to upload.
        File shared = File.createTempFile("report", ".txt");
        try (FileOutputStream out = new FileOutputStream(shared)) {
            out.write("numbers".getBytes("UTF-8"));
        }
        // The shared file is stored on the application delegate the way a share into the app
        // leaves it.
        ApplicationDelegate.getInstance().setOpenInUris(Collections.singletonList(Uri.fromFile(shared)));
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(binder);
        MainActivity main = home().get();
        // The binder picker (request 9) answers with the picked binder.
        main.onActivityResult(9, android.app.Activity.RESULT_OK, new Intent().putExtra("extra_open_in_binder", Parcels.wrap(vo)));
        // MainActivity starts the picked binder's screen; building that screen is what uploads the
        // pending file.
        Robolectric.buildActivity(BinderActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible();
        ShadowLooper.idleMainLooper();

        BinderFileFolderInteractorImpl files = new BinderFileFolderInteractorImpl();
        files.init(new BinderObject(binder.getBinderId()), null);
        List<BinderFile> list = TestSupport.await((Interactor.Callback<List<BinderFile>> cb) -> files.retrieveSubFiles(null, cb));
        // The binder started empty, so exactly one file means the shared file arrived.
        assertEquals(1, list.size());
    }

    /** A recorded clip is saved into the binder as a clip file with content. */
    @Test
    public void recordedClipIsSavedIntoTheBinder() {
        TestSupport.signUp(email("ann"), "Ann");
        UserBinder binder = newBinder("Clips");
        FileImportInteractorImpl importer = new FileImportInteractorImpl();
        importer.init(new BinderObject(binder.getBinderId()));
        // The whiteboard file gives the pager a page to record over and is the binder's first
        // file.
        BinderFile board = TestSupport.await((Interactor.Callback<BinderFile> cb) -> importer.createWhiteboardFile(null, 800, 600, "Board", cb));
        // With the record permission granted, recording starts without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        android.app.Activity pager = Robolectric.buildActivity(com.belrazo.binder.ui.pageview.PagerActivity.class,
                com.belrazo.binder.ui.pageview.PagerActivity.getStartIntent(RuntimeEnvironment.getApplication(),
                        new BinderObject(binder.getBinderId()), board)).setup().visible().get();
        pager.findViewById(R.id.page_record).performClick();
        // The recording starts after its count-down.
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        pager.findViewById(R.id.page_rec_done).performClick();
        ShadowLooper.idleMainLooper();
        // Done starts a save screen in a stack activity; its right-hand button saves the clip.
        android.app.Activity save = Robolectric.buildActivity(com.belrazo.binder.ui.common.MXStackActivity.class,
                shadowOf(pager).getNextStartedActivity()).setup().visible().get();
        ShadowLooper.idleMainLooper();
        save.findViewById(R.id.btn_right_text).performClick();
        ShadowLooper.idleMainLooper();

        BinderFileFolderInteractorImpl files = new BinderFileFolderInteractorImpl();
        files.init(new BinderObject(binder.getBinderId()), null);
        List<BinderFile> list = TestSupport.await((Interactor.Callback<List<BinderFile>> cb) -> files.retrieveSubFiles(null, cb));
        // Two files: the board and the saved clip.
        assertEquals(2, list.size());
        // The clip is taken as the second file listed, and its first page's background file must
        // have content.
        assertTrue(new File(list.get(1).getFirstPage().getBackgroundPath()).length() > 0);
    }

    /** On a tablet in landscape, a binder tapped on home opens beside the list. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "xlarge-land")
    public void tabletOpensTheBinderBesideTheList() {
        TestSupport.signUp(email("ann"), "Ann");
        newBinder("Wide");
        MainActivity main = home().get();
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // Tapping the first row, the only binder, opens it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowLooper.idleMainLooper();

        View root = main.getWindow().getDecorView();
        // Measuring at 1920 by 1200 gives the tablet-landscape size before the right pane is
        // checked.
        root.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        assertEquals(View.VISIBLE, main.findViewById(R.id.right_layout).getVisibility());
        // The right pane must show the opened binder's name beside the list.
        assertTrue(TestSupport.texts(main.findViewById(R.id.right_layout)).contains("Wide"));
    }
}
