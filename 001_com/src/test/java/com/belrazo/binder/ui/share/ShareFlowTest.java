/*
 * Drives MainActivity and the binder, folder and page choosers with Robolectric to check what
 * happens to content shared or opened into the app, to meeting links, to web notes and to web
 * clips. Each test signs up a fresh user, makes the binders it needs, starts an activity from a
 * hand-built intent, pumps the main looper after every step, then checks the result intent, the
 * events posted on the Otto bus, or the binder's files as read back through an interactor. The
 * helpers home, stack, top, tapBinder, tapRow and webView hold the shared steps, and the @After
 * hook signs the user out after every test.
 */
package com.belrazo.binder.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.TestSupport;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.home.MainActivity;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

import static com.belrazo.binder.ui.search.SearchFlowTest.binder;
import static com.belrazo.binder.TestSupport.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing into the app, opening a file in it and joining a meeting from a link, as MainActivity receives them. */
@RunWith(RobolectricTestRunner.class)
public class ShareFlowTest {

    /**
     * JUnit runs this after every test, even one that failed, so each test's signUp starts with no
     * user signed in.
     */
    @After
    public void signOut() {
        TestSupport.signOut();
    }

    /**
     * Starts MainActivity with the given incoming intent, the way the system would deliver a
     * share, a view or a link.
     */
    private static MainActivity home(Intent intent) {
        // Setting the class makes the intent explicit, so ACTION_SEND or ACTION_VIEW reaches
        // MainActivity without any intent resolution.
        intent.setClass(ApplicationDelegate.getContext(), MainActivity.class);
        // setup() runs the activity through create, start and resume before the test looks at it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs the work MainActivity posted while starting, such as launching the chooser, so it
        // has happened before the caller checks.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Opens the binder chooser the home screen started, picks the named binder, returns the chooser's result. */
    private static Intent pick(MainActivity main, String name) {
        // Takes the intent MainActivity started for a result and builds that activity from it, so
        // the chooser runs just as the home screen asked.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        FragmentActivity stack = (FragmentActivity) Robolectric.buildActivity(
                com.belrazo.binder.ui.search.SearchFlowTest.classOf(chooser), chooser).setup().visible().get();
        ShadowLooper.idleMainLooper();
        OpenInFragment open = null;
        // Keeps the last OpenInFragment in the manager's list if there are several.
        for (android.support.v4.app.Fragment f : stack.getSupportFragmentManager().getFragments()) {
            if (f instanceof OpenInFragment) open = (OpenInFragment) f;
        }
        assertNotNull(open);
        ListView list = open.getListView();
        // Stays -1 when no row is a UserBinder with that name, which the assertTrue below turns
        // into a failure; with duplicate names the last row wins.
        int at = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof UserBinder && name.equals(((UserBinder) item).getName())) at = i;
        }
        assertTrue(at >= 0);
        // A null view is enough here: the list's click listener gets the position and the
        // adapter's id for that row.
        list.performItemClick(null, at, list.getAdapter().getItemId(at));
        ShadowLooper.idleMainLooper();
        // Picking a binder must finish the chooser with RESULT_OK, otherwise MainActivity would
        // get no binder back.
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
        // The chosen binder comes back under "extra_open_in_binder" as a Parcels-wrapped
        // UserBinderVO.
        UserBinderVO vo = Parcels.unwrap(result.getParcelableExtra("extra_open_in_binder"));
        assertEquals("Inbox", vo.toUserBinder().getName());
        // The shared text is not passed along as text: it is written to a file, and the first
        // open-in URI held by ApplicationDelegate points at that file.
        List<Uri> uris = ApplicationDelegate.getInstance().getOpenInUris();
        assertEquals("a note from another app", FileUtils.readFileToString(new File(uris.get(0).getPath())));
    }

    @Test
    public void viewedFileGoesIntoTheChosenBinder() {
        signUp("share.view@example.com", "Val");
        binder("Papers");
        // A file URI with no real file behind it, since the test only checks that it is passed on
        // as it was given.
        Uri file = Uri.parse("file:///sdcard/Download/report.pdf");
        MainActivity main = home(new Intent(Intent.ACTION_VIEW, file));

        Intent result = pick(main, "Papers");
        UserBinderVO vo = Parcels.unwrap(result.getParcelableExtra("extra_open_in_binder"));
        assertEquals("Papers", vo.toUserBinder().getName());
        // Unlike shared text, a viewed file's URI is kept as the first open-in URI unchanged.
        assertEquals(file, ApplicationDelegate.getInstance().getOpenInUris().get(0));
    }

    @Test
    public void meetingLinkJoinsTheMeetAndOpensIt() {
        signUp("share.meet@example.com", "Mia");
        // The meeting is scheduled from now until now + 1800000 ms, which is 30 minutes later.
        final long now = System.currentTimeMillis();
        // TestSupport.await turns the interactor's callback into a return value, so the test has
        // the new meeting's session key before it builds the link.
        UserBinder meet = TestSupport.await(
                (com.belrazo.binder.model.interactor.Interactor.Callback<UserBinder> cb) ->
                        new com.belrazo.binder.model.interactor.UserMeetsInteractorImpl().scheduleMeet(
                                "Standup", now, now + 1800000L, null, null, false, null, cb));
        // The link carries the meeting's session key as its sessioncode query parameter, which is
        // how MainActivity finds the meeting to join.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("belrazo://?sessioncode=" + meet.getSessionKey()));
        MainActivity main = home(link);

        // A meeting link is not sent through a chooser: MainActivity starts the next activity
        // itself, with no request for a result.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(com.belrazo.binder.ui.meet.LiveMeetActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Hears the chooser's events on the app's bus. */
    public static class Heard {
        /**
         * Every ActionEvent posted while this listener is registered, in the order it arrived.
         */
        public final List<com.belrazo.binder.ui.eventbus.ActionEvent> events = new java.util.ArrayList<>();

        @com.squareup.otto.Subscribe
        public void on(com.belrazo.binder.ui.eventbus.ActionEvent e) {
            events.add(e);
        }
    }

    /**
     * Starts the activity Navigator.getActivity(8) gives, naming the fragment class to show and
     * its arguments through the primary_fragment_clazz and primary_fragment_args extras.
     */
    public static FragmentActivity stack(String fragment, android.os.Bundle args) {
        Intent i = new Intent(ApplicationDelegate.getContext(), com.belrazo.binder.ui.common.Navigator.getActivity(8));
        i.putExtra("primary_fragment_clazz", fragment);
        i.putExtra("primary_fragment_args", args);
        FragmentActivity a = (FragmentActivity) Robolectric.buildActivity(
                com.belrazo.binder.ui.search.SearchFlowTest.classOf(i), i).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /**
     * Finds the fragment of the given type among those the activity's support fragment manager
     * holds, failing with the type's name when there is none.
     */
    public static <F> F top(FragmentActivity a, Class<F> type) {
        F found = null;
        // With several matches the last one in the list is kept, which is the one added most
        // recently.
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) found = type.cast(f);
        }
        assertNotNull(type.getName(), found);
        return found;
    }

    /**
     * Clicks the first list row that is a UserBinder with the given name, then pumps the looper so
     * the next screen has opened.
     */
    private static void tapBinder(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof UserBinder && name.equals(((UserBinder) item).getName())) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached only when no row matched, so a missing binder fails here with its name instead
        // of a click landing on the wrong row.
        throw new AssertionError("no binder " + name);
    }

    /**
     * Clicks the first visible RecyclerView row whose texts contain the given string.
     */
    private static void tapRow(android.support.v7.widget.RecyclerView rv, String text) {
        // A RecyclerView only makes its rows during layout, so it is measured 1080 wide and at
        // most 100000 high and then laid out by hand, which gives its rows as child views before
        // the search.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (TestSupport.texts(row).contains(text)) {
                row.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // The failure message lists each row's class and texts plus the adapter's item count, or
        // -1 when there is no adapter, so a layout that does not match shows what was on screen.
        List<String> seen = new java.util.ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) seen.add(rv.getChildAt(i).getClass().getSimpleName() + TestSupport.texts(rv.getChildAt(i)));
        throw new AssertionError("no row " + text + " in " + seen + " of " + (rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount()));
    }

    @Test
    public void pickBinderThenFolderPostsTheCopyTarget() {
        signUp("share.folder@example.com", "Flo");
        UserBinder from = binder("Source");
        UserBinder to = binder("Archive");
        com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl ff =
                new com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl();
        // The folder is made in the target binder "Archive", which is the one the test later
        // picks, so the folder chooser has a row to show.
        ff.init(new com.belrazo.binder.model.entity.BinderObject(to.getBinderId()), null);
        TestSupport.await(
                (com.belrazo.binder.model.interactor.Interactor.Callback<com.belrazo.binder.model.entity.BinderFolder> cb) ->
                        ff.createFolder("Drafts", null, cb));
        // The arguments ask the binder chooser for a copy from "Source" that shows only folders
        // and includes the current binder.
        android.os.Bundle args = new android.os.Bundle();
        args.putString("sourceBoardId", from.getBinderId());
        args.putString("action_type", "action_copy");
        args.putBoolean("only_show_folders", true);
        args.putBoolean("show_current_binder", true);
        // 125 is carried by the event the chooser posts, and it is what the loop below matches to
        // find that event.
        args.putInt("action_id", 125);
        Heard heard = new Heard();
        // Registered before the activity is built so no event posted during the flow is missed.
        com.belrazo.binder.ui.eventbus.BusProvider.getInstance().register(heard);
        try {
            FragmentActivity a = stack(com.belrazo.binder.ui.chooser.binder.SelectBinderFragment.class.getName(), args);
            tapBinder(top(a, com.belrazo.binder.ui.chooser.binder.SelectBinderFragment.class).getListView(), "Archive");
            com.belrazo.binder.ui.chooser.folder.SelectFolderFragment folders =
                    top(a, com.belrazo.binder.ui.chooser.folder.SelectFolderFragment.class);
            tapRow((android.support.v7.widget.RecyclerView) folders.getView().findViewById(com.belrazo.binder.R.id.recyclerView), "Drafts");
            folders.getView().findViewById(com.belrazo.binder.R.id.btn_action).performClick();
            ShadowLooper.idleMainLooper();
        } finally {
            // Unregistering in finally keeps a failed step from leaving this listener on the
            // shared bus for later tests.
            com.belrazo.binder.ui.eventbus.BusProvider.getInstance().unregister(heard);
        }
        // With more than one event of id 125 the last one is kept.
        com.belrazo.binder.ui.eventbus.ActionEvent copy = null;
        for (com.belrazo.binder.ui.eventbus.ActionEvent e : heard.events) {
            if (e.getId() == 125) copy = e;
        }
        assertNotNull(copy);
        // The event's source is the binder picked in the first step, and its arguments carry the
        // folder picked in the second as a Parcels-wrapped BinderFolderVO.
        assertEquals(to.getBinderId(), ((UserBinder) copy.getSource()).getBinderId());
        com.belrazo.binder.ui.vo.BinderFolderVO folder = Parcels.unwrap(copy.getArguments().getParcelable("BinderFolderVO"));
        assertEquals("Drafts", folder.toBinderFolder().getName());
    }

    @Test
    public void pickBinderThenPageReturnsItsThumbnail() throws Exception {
        signUp("share.page@example.com", "Pia");
        UserBinder ub = binder("Photos");
        // An empty temp file whose path is given for every path argument of createImageFile, so
        // whichever one the chooser returns can be checked against it.
        File thumb = File.createTempFile("thumb", ".png");
        com.belrazo.binder.model.interactor.FileImportInteractorImpl fi = new com.belrazo.binder.model.interactor.FileImportInteractorImpl();
        fi.init(new com.belrazo.binder.model.entity.BinderObject(ub.getBinderId()));
        TestSupport.await(
                (com.belrazo.binder.model.interactor.Interactor.Callback<com.belrazo.binder.model.entity.BinderFile> cb) ->
                        fi.createImageFile(null, thumb.getPath(), "beach.png", 640, 480, thumb.getPath(), thumb.getPath(), cb));
        android.os.Bundle args = new android.os.Bundle();
        // Asks the chooser to show pages once a binder is picked, with no row for making a binder
        // and no row for the current one.
        args.putInt("page_choice_mode", 1);
        args.putBoolean("show_create_binder", false);
        args.putBoolean("show_current_binder", false);
        args.putBoolean("show_pages", true);
        FragmentActivity a = stack(com.belrazo.binder.ui.chooser.binder.SelectBinderFragment.class.getName(), args);
        tapBinder(top(a, com.belrazo.binder.ui.chooser.binder.SelectBinderFragment.class).getListView(), "Photos");
        com.belrazo.binder.ui.chooser.file.SelectPageFragment pages =
                top(a, com.belrazo.binder.ui.chooser.file.SelectPageFragment.class);
        android.support.v7.widget.RecyclerView rv =
                (android.support.v7.widget.RecyclerView) pages.getView().findViewById(com.belrazo.binder.R.id.recyclerView);
        // Tapping the row that contains "Files" comes before the tap on the tile below it.
        tapRow(rv, "Files");
        // The image file's tile, below the section header.
        rv.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();

        // Choosing a page finishes the chooser with RESULT_OK and the temp file's path as its
        // data.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The data URI's string is compared with the plain path, so the chooser returns the path
        // as given, with no scheme added.
        assertEquals(thumb.getPath(), shadowOf(a).getResultIntent().getData().toString());
    }

    /**
     * Depth-first search of the view tree that returns the first WebView found, or null when there
     * is none.
     */
    private static android.webkit.WebView webView(View v) {
        if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.webkit.WebView w = webView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    @Test
    public void webNoteIsWrittenAndUploadedToTheBinder() throws Exception {
        signUp("web.note@example.com", "Wes");
        UserBinder ub = binder("Lists");
        // What createWebNote(ctx, binderFragment, 300, null, binder) starts.
        android.os.Bundle args = new android.os.Bundle();
        // An empty starting content, as a new note has.
        args.putString("action_content", "");
        args.putString("action_type", com.belrazo.binder.ui.webnote.WEditorFragment.ACTION_CREATE_WEB_NOTE);
        com.belrazo.binder.ui.vo.UserBinderVO vo = new com.belrazo.binder.ui.vo.UserBinderVO();
        vo.copyFrom(ub);
        // The target binder goes in as a UserBinderVO copied from the entity and wrapped with
        // Parcels.
        args.putParcelable("UserBinderVO", Parcels.wrap(vo));
        Intent start = new Intent(ApplicationDelegate.getContext(), com.belrazo.binder.ui.common.Navigator.getActivity(10));
        start.putExtra("primary_fragment_clazz", com.belrazo.binder.ui.webnote.WEditorFragment.class.getName());
        start.putExtra("primary_fragment_args", args);
        FragmentActivity a = (FragmentActivity) Robolectric.buildActivity(
                com.belrazo.binder.ui.search.SearchFlowTest.classOf(start), start).setup().visible().get();
        ShadowLooper.idleMainLooper();
        android.webkit.WebView web = webView(a.getWindow().getDecorView());
        assertNotNull(web);
        // The page loads: the editor script from the assets is injected, then started.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        // After the page-finished call the last URL loaded is the call that starts the editor,
        // which shows the script was injected first.
        assertEquals("javascript:mx_editor.init();", shadowOf(web).getLastLoadedUrl());

        // Tapping Done asks the page for its HTML; the test then answers in the page's place.
        a.findViewById(com.belrazo.binder.R.id.btn_right_text).performClick();
        // What the page answers to Done, through the "HtmlEditor" bridge.
        Object bridge = shadowOf(web).getJavascriptInterface("HtmlEditor");
        // The bridge's class is only known at run time, so its saveHtml method is found and called
        // by reflection.
        java.lang.reflect.Method save = bridge.getClass().getMethod("saveHtml", String.class);
        // setAccessible lets the call go through even when the bridge's class itself is not
        // public.
        save.setAccessible(true);
        save.invoke(bridge, "<html><body contenteditable=\"true\">Milk and bread</body></html>");
        ShadowLooper.idleMainLooper();

        // Saving finishes the editor with RESULT_OK after the note has been written.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl ff =
                new com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl();
        ff.init(new com.belrazo.binder.model.entity.BinderObject(ub.getBinderId()), null);
        // Reads back the binder's top-level files; exactly one shows the note was uploaded once
        // into it.
        List<com.belrazo.binder.model.entity.BinderFile> files = TestSupport.await(
                (com.belrazo.binder.model.interactor.Interactor.Callback<List<com.belrazo.binder.model.entity.BinderFile>> cb) ->
                        ff.retrieveSubFiles(null, cb));
        assertEquals(1, files.size());
    }

    @Test
    public void webNoteWithOnlyBoldAddedIsSaved() throws Exception {
        signUp("web.bold@example.com", "Bea");
        // What editWebNote(ctx, fragment, 301, "Groceries", content, null) starts.
        android.os.Bundle args = new android.os.Bundle();
        args.putString("action_type", com.belrazo.binder.ui.webnote.WEditorFragment.ACTION_UPDATE_WEB_NOTE);
        args.putString("title", "Groceries");
        // The starting note already holds the same words, so any change the editor sees can only
        // be in the markup.
        args.putString("action_content", "<html><body>Milk and bread</body></html>");
        Intent start = new Intent(ApplicationDelegate.getContext(), com.belrazo.binder.ui.common.Navigator.getActivity(10));
        start.putExtra("primary_fragment_clazz", com.belrazo.binder.ui.webnote.WEditorFragment.class.getName());
        start.putExtra("primary_fragment_args", args);
        FragmentActivity a = (FragmentActivity) Robolectric.buildActivity(
                com.belrazo.binder.ui.search.SearchFlowTest.classOf(start), start).setup().visible().get();
        ShadowLooper.idleMainLooper();
        android.webkit.WebView web = webView(a.getWindow().getDecorView());
        assertNotNull(web);

        a.findViewById(com.belrazo.binder.R.id.btn_right_text).performClick();
        // Same text, but "Milk" was made bold.
        Object bridge = shadowOf(web).getJavascriptInterface("HtmlEditor");
        java.lang.reflect.Method save = bridge.getClass().getMethod("saveHtml", String.class);
        save.setAccessible(true);
        // The text is the same as before; only the bold tag is new.
        save.invoke(bridge, "<html><body contenteditable=\"true\"><b>Milk</b> and bread</body></html>");
        ShadowLooper.idleMainLooper();

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // An update hands the saved note back as a file whose path is the result intent's data.
        File saved = new File(shadowOf(a).getResultIntent().getData().getPath());
        // The saved file must hold the bold markup, so a change to formatting alone is not dropped
        // as if nothing had changed.
        assertTrue(FileUtils.readFileToString(saved).contains("<b>Milk</b>"));
    }

    @Test
    public void linkTypedAfterTurningTheScreenGoesIntoTheWebNote() throws Exception {
        signUp("web.link@example.com", "Lin");
        android.os.Bundle args = new android.os.Bundle();
        args.putString("action_type", com.belrazo.binder.ui.webnote.WEditorFragment.ACTION_UPDATE_WEB_NOTE);
        args.putString("title", "Links");
        args.putString("action_content", "<html><body>Read later</body></html>");
        Intent start = new Intent(ApplicationDelegate.getContext(), com.belrazo.binder.ui.common.Navigator.getActivity(10));
        start.putExtra("primary_fragment_clazz", com.belrazo.binder.ui.webnote.WEditorFragment.class.getName());
        start.putExtra("primary_fragment_args", args);
        // The controller is kept because recreate() is called on it later.
        org.robolectric.android.controller.ActivityController<? extends Activity> made = Robolectric.buildActivity(
                com.belrazo.binder.ui.search.SearchFlowTest.classOf(start), start).setup().visible();
        ShadowLooper.idleMainLooper();
        // Opens the link dialog before the activity is recreated.
        made.get().findViewById(com.belrazo.binder.R.id.cw_btn_link).performClick();
        ShadowLooper.idleMainLooper();
        // Turning the phone makes the editor and its link dialog anew.
        FragmentActivity a = (FragmentActivity) made.recreate().get();
        ShadowLooper.idleMainLooper();
        // The dialog is looked up again by its tag on the new activity, since the one opened
        // before recreate() belongs to the old one.
        android.support.v4.app.DialogFragment link = (android.support.v4.app.DialogFragment)
                a.getSupportFragmentManager().findFragmentByTag("link_edit_dialog");
        assertNotNull(link);
        ((android.widget.EditText) link.getDialog().findViewById(com.belrazo.binder.R.id.cw_et_link_url)).setText("example.org");
        // The address is typed without a scheme.
        link.getDialog().findViewById(com.belrazo.binder.R.id.cw_btn_insert).performClick();
        ShadowLooper.idleMainLooper();

        android.webkit.WebView web = webView(a.getWindow().getDecorView());
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("http://example.org"));
    }

    @Test
    public void webClipBookmarksTheTypedAddressIntoTheBinder() {
        signUp("web.clip@example.com", "Cleo");
        UserBinder ub = binder("Reading");
        // show() starts the clip activity through the application, so the intent is taken from the
        // application's shadow instead of from an activity's.
        com.belrazo.binder.ui.webclip.WebClipFragment.show(ub, null);
        Intent start = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity a = (FragmentActivity) Robolectric.buildActivity(
                com.belrazo.binder.ui.search.SearchFlowTest.classOf(start), start).setup().visible().get();
        ShadowLooper.idleMainLooper();
        android.widget.EditText address = (android.widget.EditText) a.findViewById(com.belrazo.binder.R.id.txtAddress);
        // The address is typed with no scheme.
        address.setText("example.org/article");
        // The GO action on the keyboard submits the address, as pressing enter would.
        address.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO);
        ShadowLooper.idleMainLooper();
        // The bookmark button is there to be seen and tapped.
        View bookmark = a.findViewById(com.belrazo.binder.R.id.btnBookmark);
        // A zero width or height would mean the button is laid out but hidden, so this checks it
        // can really be seen.
        assertTrue(bookmark.getWidth() > 0 && bookmark.getHeight() > 0);
        bookmark.performClick();
        ShadowLooper.idleMainLooper();

        // Bookmarking finishes the clip activity.
        assertTrue(a.isFinishing());
        com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl ff =
                new com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl();
        ff.init(new com.belrazo.binder.model.entity.BinderObject(ub.getBinderId()), null);
        List<com.belrazo.binder.model.entity.BinderFile> files = TestSupport.await(
                (com.belrazo.binder.model.interactor.Interactor.Callback<List<com.belrazo.binder.model.entity.BinderFile>> cb) ->
                        ff.retrieveSubFiles(null, cb));
        // Exactly one file in the binder shows the bookmark was saved once.
        assertEquals(1, files.size());
    }
}
