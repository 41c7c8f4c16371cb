/*
 * Robolectric tests that drive the page viewer on a new whiteboard file the way a user would, and
 * check what each annotation tool leaves on the page. Each test starts from a fresh sign-up, a new
 * binder and an 800 by 600 whiteboard. The test then opens the page, picks a tool through the
 * tray, and sends synthetic touches with drag. Results are judged by rendering the page view into
 * a bitmap and sampling pixels near a point. Saving is checked by finishing the activity and
 * opening a new one on the same binder and file, so that the second activity only shows what the
 * first one kept.
 */
package com.belrazo.binder.ui.pageview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.Manifest;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.app.Activity;
import android.content.Intent;

import com.belrazo.binder.R;
import com.belrazo.binder.TestSupport;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.chat.AudioRecorder;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.pageview.annotation.bubble.BubblesFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.TagsEditFragment;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureFragment;
import com.belrazo.binder.ui.widget.ColorButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Annotating a page: strokes drawn on it, their undo and redo, and keeping them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnnotationJobsTest {

    /**
     * The binder created in setup; open() puts it in every start intent.
     */
    private BinderObject binder;
    /**
     * The file open() shows: setup's whiteboard, except in the test that swaps in a second
     * whiteboard before opening.
     */
    private BinderFile file;

    @Before
    public void signUpWithAWhiteboard() {
        // Clears any session still active, so the sign-up below starts from signed-out.
        TestSupport.signOut();
        // System.nanoTime makes the address differ on every run, so the sign-up never reuses an
        // address an earlier test already registered.
        TestSupport.signUp("notes" + System.nanoTime() + "@example.com", "Ann");
        UserBinder userBinder = TestSupport.await((Interactor.Callback<UserBinder> cb) ->
                new UserBindersInteractorImpl().createBinder("Sketches", cb));
        // Only the new binder's id is carried over; the BinderObject built from it is what the
        // importer and the start intents use.
        binder = new BinderObject(userBinder.getBinderId());
        final FileImportInteractorImpl importer = new FileImportInteractorImpl();
        // The importer is bound to this binder before it creates a file; the deletion test repeats
        // the same two steps for its second board.
        importer.init(binder);
        // 800 by 600 is the board's own size; the text-tag check later scales its font size by the
        // shown view's size over these numbers.
        file = TestSupport.await((Interactor.Callback<BinderFile> cb) ->
                importer.createWhiteboardFile(null, 800, 600, "Board", cb));
        // The page's picture is drawn in a background task: it runs in turn here, not racing the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void signOut() {
        // Ends the session after each test, pairing with the sign-out at the start of setup.
        TestSupport.signOut();
    }

    /**
     * Builds a new PagerActivity each call; setup() runs create, start and resume, and visible()
     * attaches the window so views are laid out with a real width and height.
     */
    private PagerActivity open() {
        PagerActivity activity = Robolectric.buildActivity(PagerActivity.class,
                PagerActivity.getStartIntent(ApplicationDelegate.getContext(), binder, file)).setup().visible().get();
        // Runs work posted during start-up, such as the page's loading, before any view is looked
        // up or measured.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The page shown, once its picture shows: a user acts on what shows. */
    private static View page(PagerActivity activity) {
        // Takes the first PagerFragmentImpl the manager holds; its primary fragment's view is the
        // page that touches and pixel checks act on.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PagerFragmentImpl) {
                View page = ((PagerFragmentImpl) f).getPrimaryFragment().getView();
                ShadowLooper.idleMainLooper();
                return page;
            }
        }
        // Fails the test at once when no pager fragment is attached, rather than returning null
        // into later calls.
        throw new AssertionError("no pager fragment");
    }

    /**
     * One ACTION_DOWN, four ACTION_MOVE events and one ACTION_UP, 10 ms apart. For drag(page,
     * x-60, y, x+60, y), the moves land at x-30, x, x+30 and x+60, and the up comes at x+60 at
     * t+50. When both ends are equal, every event hits the same point, so the gesture reads as a
     * tap.
     */
    private static void drag(View view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // (x2 - x1) * i is a float, so the division by 4 keeps fractions instead of truncating.
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x2, y2, 0));
        // Lets the handlers the touches posted, such as redraws and undo-state updates, run before
        // the caller checks anything.
        ShadowLooper.idleMainLooper();
    }

    /** The colour most unlike white within r pixels of (x, y), as the view draws itself. */
    private static int ink(View view, int x, int y, int r) {
        // The bitmap matches the view's current size. The square scanned below must lie inside it,
        // or getPixel throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Starts from opaque white (channel sum 765), so the result stays white when nothing in
        // the square is darker.
        int found = 0xffffffff;
        // Scans a (2r+1) by (2r+1) square centred on (x, y); r = 3 gives 49 pixels.
        for (int i = x - r; i <= x + r; i++) {
            for (int j = y - r; j <= y + r; j++) {
                int c = bitmap.getPixel(i, j);
                // Compares red+green+blue sums and ignores alpha. Pure red 0xffff0000 sums to 255
                // and beats a grey 0xff808080 at 384. The strict less-than keeps the first pixel
                // found on ties.
                if ((c & 0xff) + (c >> 8 & 0xff) + (c >> 16 & 0xff) < (found & 0xff) + (found >> 8 & 0xff) + (found >> 16 & 0xff)) {
                    found = c;
                }
            }
        }
        return found;
    }

    private static boolean marked(View view, int x, int y) {
        // Masks off alpha, so any non-white colour within 3 pixels counts. Pixels the view leaves
        // undrawn stay 0 in the new bitmap, so they read as black and count as marked.
        return (ink(view, x, y, 3) & 0xffffff) != 0xffffff;
    }

    @Test
    public void aDrawnStrokeShowsUndoesRedoesAndIsThereAfterReopening() {
        PagerActivity activity = open();
        // The Annotation button opens the tray; the Draw button must show in it before it is
        // clicked.
        activity.findViewById(R.id.page_annotation).performClick();
        View draw = activity.findViewById(R.id.annotation_draw);
        assertTrue(draw.isShown());
        draw.performClick();
        // Fetched after the tool is picked, so the drag goes to the page as it shows in drawing
        // mode.
        View page = page(activity);
        // The centre of the shown page. The strokes below cross it, so the pixel checks aim there.
        int x = page.getWidth() / 2;
        int y = page.getHeight() / 2;
        View undo = activity.findViewById(R.id.page_detail_undo);
        View redo = activity.findViewById(R.id.page_detail_redo);

        assertTrue(undo.isShown() && redo.isShown());
        // With no stroke yet there is nothing to undo, so Undo shows but is disabled.
        assertFalse(undo.isEnabled());
        // A 120-pixel horizontal stroke through the centre.
        drag(page, x - 60, y, x + 60, y);
        assertTrue(marked(page, x, y));
        assertTrue(undo.isEnabled());

        undo.performClick();
        // After undo the centre reads white again, and Redo becomes enabled.
        assertFalse(marked(page, x, y));
        assertTrue(redo.isEnabled());
        redo.performClick();
        assertTrue(marked(page, x, y));

        // Done confirms the annotation before the activity finishes; the idle lets the finish and
        // its follow-up work run before reopening.
        activity.findViewById(R.id.page_annotation_done).performClick();
        activity.finish();
        ShadowLooper.idleMainLooper();

        // A second activity on the same binder and file: the mark can only come from what the
        // first one kept.
        View reopened = page(open());
        assertTrue(marked(reopened, x, y));
    }

    @Test
    public void aStrokeIsKeptWhenThePageIsClosedWithoutDone() {
        // Held as a controller so the test can drive pause, stop and destroy itself after Close,
        // rather than relying on finish().
        ActivityController<PagerActivity> controller = Robolectric.buildActivity(PagerActivity.class,
                PagerActivity.getStartIntent(ApplicationDelegate.getContext(), binder, file)).setup().visible();
        ShadowLooper.idleMainLooper();
        PagerActivity activity = controller.get();
        tool(activity, R.id.annotation_draw);
        View page = page(activity);
        int x = page.getWidth() / 2;
        int y = page.getHeight() / 2;
        drag(page, x - 60, y, x + 60, y);
        // Close is tapped without Done, so the stroke is never confirmed before the activity is
        // torn down.
        activity.findViewById(R.id.page_detail_close).performClick();
        controller.pause().stop().destroy();

        View reopened = page(open());
        assertTrue(marked(reopened, x, y));
    }

    @Test
    public void aStrokeHasThePickedColour() {
        PagerActivity activity = open();
        tool(activity, R.id.annotation_draw);
        // The fourth colour button in the panel, checked below to be filled with pure red.
        ColorButton red = (ColorButton) activity.findViewById(R.id.page_detail_color_3);
        red.performClick();
        View page = page(activity);
        int x = page.getWidth() / 2;
        int y = page.getHeight() / 2;
        drag(page, x - 60, y, x + 60, y);
        // The line's edge is blended with the white page.
        int ink = ink(page, x, y, 3);
        assertEquals(0xff0000, red.getFilledColor() & 0xffffff);
        // ink picks the darkest pixel in the 7 by 7 square, so the line's solid middle wins over
        // blended pinks; the thresholds leave room for slight blending. The message shows the
        // colour found on failure.
        assertTrue(Integer.toHexString(ink), Color.red(ink) > 200 && Color.green(ink) < 100 && Color.blue(ink) < 100);
    }

    @Test
    public void theEraserTakesASavedStrokeOffForGoodAndUndoPutsItBack() {
        PagerActivity activity = open();
        tool(activity, R.id.annotation_draw);
        View page = page(activity);
        int x = page.getWidth() / 2;
        int y = page.getHeight() / 2;
        // Two strokes, at y and at y+60. Done then confirms both, so the eraser acts on confirmed
        // strokes.
        drag(page, x - 60, y, x + 60, y);
        drag(page, x - 60, y + 60, x + 60, y + 60);
        activity.findViewById(R.id.page_annotation_done).performClick();

        // tool() reopens the tray through whichever opener shows, then picks the eraser.
        tool(activity, R.id.annotation_eraser);
        // A vertical 40-pixel drag through the centre crosses only the first stroke; the second
        // lies 60 pixels below it.
        drag(page, x, y - 20, x, y + 20);
        // The picture is drawn again without the saved strokes, which the layer now shows.
        assertFalse(marked(page, x, y));
        activity.findViewById(R.id.page_detail_undo).performClick();
        assertTrue(marked(page, x, y));
        // Redo reapplies the erase, so the reopened page should keep only the lower stroke.
        activity.findViewById(R.id.page_detail_redo).performClick();
        activity.findViewById(R.id.page_annotation_done).performClick();
        activity.finish();

        View reopened = page(open());
        assertTrue(marked(reopened, x, y + 60));
        assertFalse(marked(reopened, x, y));
    }

    @Test
    public void theSelectToolSelectsAStrokeThatDeleteTakesOffAndUndoPutsBack() {
        PagerActivity activity = open();
        tool(activity, R.id.annotation_draw);
        View page = page(activity);
        int x = page.getWidth() / 2;
        int y = page.getHeight() / 2;
        drag(page, x - 60, y, x + 60, y);

        // The select tool starts no activity, so tapWith returns null. Its tap at the centre lands
        // on the stroke and opens a popup menu.
        assertEquals(null, tapWith(activity, R.id.annotation_selecttool));
        // The most recent popup the application shows is the selection's action menu.
        View menu = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(menu.findViewById(R.id.btnDelete).isShown());
        menu.findViewById(R.id.btnDelete).performClick();
        assertFalse(marked(page, x, y));
        activity.findViewById(R.id.page_detail_undo).performClick();
        assertTrue(marked(page, x, y));
    }

    @Test
    public void aToolAndWhatItDrewStayWhenAFileBeforeThePageIsDeleted() {
        // Keeps setup's board to delete later. The field is then set to a new board, Plan, which
        // open() shows.
        BinderFile board = file;
        final FileImportInteractorImpl importer = new FileImportInteractorImpl();
        importer.init(binder);
        file = TestSupport.await((Interactor.Callback<BinderFile> cb) -> importer.createWhiteboardFile(null, 800, 600, "Plan", cb));
        PagerActivity activity = open();
        tool(activity, R.id.annotation_draw);
        View page = page(activity);
        int x = page.getWidth() / 2;
        int y = page.getHeight() / 2;
        // The first stroke lies 60 pixels above the centre.
        drag(page, x - 60, y - 60, x + 60, y - 60);
        final BinderFileFolderInteractorImpl files = new BinderFileFolderInteractorImpl();
        files.init(binder, null);
        // Deletes the setup board, not the open one, while Plan is on screen; the idle runs the
        // updates the deletion posts.
        TestSupport.await((Interactor.Callback<Void> cb) -> files.deleteFiles(Collections.singletonList(board), cb));
        ShadowLooper.idleMainLooper();

        // Looked up anew, so the next drag goes to whichever view shows Plan now.
        page = page(activity);
        // Drawn without picking a tool again: the stroke only appears if the draw tool is still on
        // after the deletion.
        drag(page, x - 60, y, x + 60, y);
        activity.findViewById(R.id.page_annotation_done).performClick();
        ShadowLooper.idleMainLooper();
        // Both strokes must show: the one drawn before the deletion and the one after.
        assertTrue(marked(page, x, y - 60));
        assertTrue(marked(page, x, y));
    }

    @Test
    public void aPickedPictureIsUndoneAndIsThereAfterDoneAndReopening() throws IOException {
        PagerActivity activity = open();
        // Read access is granted before the tap, so the tap can go straight to the picker.
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent picker = tapWith(activity, R.id.annotation_picture);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // A 100 by 100 solid red PNG stands in for the file the user picks.
        Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // This local shadows the field of the same name; open() below still uses the field, the
        // whiteboard.
        File file = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the activity the picker's result with the PNG's file Uri, as if the user had
        // chosen it.
        Shadows.shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowLooper.idleMainLooper();
        View page = page(activity);
        int x = page.getWidth() / 2;
        int y = page.getHeight() / 2;
        // The picture covers the centre, where the tap went.
        assertTrue(marked(page, x, y));
        activity.findViewById(R.id.page_detail_undo).performClick();
        assertFalse(marked(page, x, y));
        // Redo puts the picture back, so Done confirms it and the reopened page must show it.
        activity.findViewById(R.id.page_detail_redo).performClick();

        activity.findViewById(R.id.page_annotation_done).performClick();
        activity.finish();
        View reopened = page(open());
        assertTrue(marked(reopened, x, y));
    }

    /**
     * Picks a tool as a user does: Annotation (or the selected tool) opens the tray of tools; a tool the tray lacks
     * is switched on in Annotation Tools, which shows once Pen is picked (a tap on its row, then Done), and is in
     * the tray once annotating starts again.
     */
    private static void tool(PagerActivity activity, int tool) {
        // Each opener is clicked only if it shows when its turn comes, then the looper is idled.
        for (int open : new int[]{R.id.page_annotation, R.id.page_detail_selected_tool}) {
            if (activity.findViewById(open).isShown()) {
                activity.findViewById(open).performClick();
                ShadowLooper.idleMainLooper();
            }
        }
        // The tool's button is found even when it is hidden, since its text is read below; only
        // its visibility decides this path.
        if (!activity.findViewById(tool).isShown()) {
            // Picking Pen makes the More button show in the tray.
            activity.findViewById(R.id.annotation_draw).performClick();
            View more = activity.findViewById(R.id.annotation_more);
            assertTrue(more.isShown());
            more.performClick();
            // Robolectric records the started intent without launching it, so the tools screen is
            // built from that intent by hand.
            Activity tools = Robolectric.buildActivity(MXStackActivity.class,
                    Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
            ShadowLooper.idleMainLooper();
            ListView list = (ListView) tools.findViewById(android.R.id.list);
            // The row to switch on is matched by the tray button's own label.
            String name = ((Button) activity.findViewById(tool)).getText().toString();
            // Every row whose texts contain the label is clicked. getView with a null view builds
            // each row fresh from the adapter.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (TestSupport.texts(row).contains(name)) {
                    list.performItemClick(row, i, list.getAdapter().getItemId(i));
                }
            }
            tools.findViewById(R.id.btn_right_text).performClick();
            ShadowLooper.idleMainLooper();
            // the tray shows the tools switched on when annotating starts again
            activity.findViewById(R.id.page_annotation_done).performClick();
            activity.findViewById(R.id.page_annotation).performClick();
            ShadowLooper.idleMainLooper();
        }
        View button = activity.findViewById(tool);
        assertTrue(button.isShown());
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Intent tapWith(PagerActivity activity, int tool) {
        // Picks the tool, taps the page centre with a zero-length drag, and then takes the intent
        // the tap started, or null when it started none. Taking an intent consumes it, so the next
        // call sees only later ones.
        tool(activity, tool);
        View page = page(activity);
        drag(page, page.getWidth() / 2, page.getHeight() / 2, page.getWidth() / 2, page.getHeight() / 2);
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aTapWithTheSignatureToolOpensTheSignatureEditor() {
        Intent next = tapWith(open(), R.id.annotation_signature);
        // The signature editor opens as a stack activity, named through its primary-fragment class
        // extra.
        assertEquals(SignatureFragment.class.getName(), next.getStringExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_CLAZZ));
    }

    @Test
    public void aTapWithTheBubbleToolOpensTheBubbleChooserWhoseRecordedTagIsPutWhereTappedAndKeptWithItsVoice() throws IOException {
        PagerActivity activity = open();
        Intent next = tapWith(activity, R.id.annotation_bubble);
        assertEquals(BubblesFragment.class.getName(), next.getStringExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_CLAZZ));
        // Keeps the request code of the chooser's start, so the editor's result can later reach
        // the page under that code.
        int request = Shadows.shadowOf(activity).getNextStartedActivityForResult().requestCode;

        // The chooser's voice Question, a labelled button, opens the tag editor, where a voice is recorded and
        // Done is tapped.
        Activity chooser = Robolectric.buildActivity(MXStackActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        View question = chooser.findViewById(R.id.imgb_questions_tag_voice);
        // Checks that Question shows with a real, non-zero size, not just that it exists.
        assertTrue(question.isShown() && question.getWidth() > 0 && question.getHeight() > 0);
        assertEquals("Question", ((Button) question).getText().toString());
        question.performClick();
        Activity editor = Robolectric.buildActivity(MXStackActivity.class,
                Shadows.shadowOf(chooser).getNextStartedActivity()).setup().get();
        // The microphone is granted before Record is tapped in the editor.
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        editor.findViewById(R.id.btn_start_rec).performClick();
        editor.findViewById(R.id.btn_stop_rec).performClick();
        // What the microphone would have put in the recording.
        byte[] voice = {1, 2, 3, 4};
        // Overwrites the recorder's file at its current path with four known bytes, which are
        // later compared with the saved tag's voice file.
        try (FileOutputStream out = new FileOutputStream(AudioRecorder.getInstance().getRecordAbsPath())) {
            out.write(voice);
        }
        editor.findViewById(R.id.btn_right_text).performClick();
        // Done's result carries the tag data under "BubbleTagData", marked as voice.
        BubbleTagData bubble = Shadows.shadowOf(editor).getResultIntent().getParcelableExtra("BubbleTagData");
        assertTrue(bubble.mIsVoice);
        // The editor's result is forwarded past the chooser to the page.
        Shadows.shadowOf(activity).callOnActivityResult(request, Shadows.shadowOf(editor).getResultCode(),
                Shadows.shadowOf(editor).getResultIntent());
        ShadowLooper.idleMainLooper();
        View page = page(activity);
        // Samples 12 pixels right of and below the tap point, inside the tag placed where the page
        // was tapped.
        assertTrue(marked(page, page.getWidth() / 2 + 12, page.getHeight() / 2 + 12));

        activity.findViewById(R.id.page_annotation_done).performClick();
        activity.finish();
        // Done and finish, then a new activity: the tag must come back from what was kept.
        PagerActivity again = open();
        View reopened = page(again);
        assertTrue(marked(reopened, reopened.getWidth() / 2 + 12, reopened.getHeight() / 2 + 12));

        // The select tool's Edit on the tag opens the tag editor with the voice the saved element kept.
        Intent editor2 = editTag(again);
        assertEquals(TagsEditFragment.class.getName(), editor2.getStringExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_CLAZZ));
        BubbleTagData kept = tagData(editor2);
        // The reopened tag still has the voice flag and resource index 3.
        assertTrue(kept.mIsVoice && kept.mResIndex == 3);
        // The saved element's voice file holds exactly the four bytes written earlier.
        assertArrayEquals(voice, Files.readAllBytes(new File(kept.mVoicePath).toPath()));

        // A voice recorded anew there takes the tag's place; one undo brings back the tag as it was.
        Activity editing = Robolectric.buildActivity(MXStackActivity.class, editor2).setup().get();
        editing.findViewById(R.id.btn_start_rec).performClick();
        editing.findViewById(R.id.btn_stop_rec).performClick();
        try (FileOutputStream out = new FileOutputStream(AudioRecorder.getInstance().getRecordAbsPath())) {
            out.write(new byte[]{5, 6});
        }
        editing.findViewById(R.id.btn_right_text).performClick();
        // receiveResult matches editor2, the started intent, to its request, and delivers the
        // editing screen's result for it.
        Shadows.shadowOf(again).receiveResult(editor2, Shadows.shadowOf(editing).getResultCode(), Shadows.shadowOf(editing).getResultIntent());
        // Each editTag call taps the tag again and reads the arguments of the editor it opens;
        // after the new recording, the voice file holds {5, 6}.
        assertArrayEquals(new byte[]{5, 6}, Files.readAllBytes(new File(tagData(editTag(again)).mVoicePath).toPath()));
        // One undo goes back to the tag with the first recording, checked by type, index and
        // bytes.
        again.findViewById(R.id.page_detail_undo).performClick();
        BubbleTagData before = tagData(editTag(again));
        assertTrue(before.mIsVoice && before.mResIndex == 3);
        assertArrayEquals(voice, Files.readAllBytes(new File(before.mVoicePath).toPath()));

        // A text tag typed on two lines comes back in its editor on two lines.
        Intent chooser2 = tapWith(again, R.id.annotation_bubble);
        // The new chooser's request code, used below to deliver the text editor's result.
        int request2 = Shadows.shadowOf(again).getNextStartedActivityForResult().requestCode;
        Activity chooser3 = Robolectric.buildActivity(MXStackActivity.class, chooser2).setup().get();
        chooser3.findViewById(R.id.imgb_question_tag_text).performClick();
        Activity textEditor = Robolectric.buildActivity(MXStackActivity.class,
                Shadows.shadowOf(chooser3).getNextStartedActivity()).setup().get();
        ((EditText) textEditor.findViewById(R.id.edt_tag_text)).setText("Two\nlines");
        textEditor.findViewById(R.id.btn_right_text).performClick();
        Shadows.shadowOf(again).callOnActivityResult(request2, Shadows.shadowOf(textEditor).getResultCode(),
                Shadows.shadowOf(textEditor).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals("Two\nlines", tagData(editTag(again)).mTextString);
        // The placed tag draws "lines" under its first line, inside the tag.
        View shown = page(again);
        // A base of 42 scaled by the view's size over the board's 800 by 600. A 400 by 300 view
        // gives 21: the sample point is then 25 pixels right of and 50 below the centre, with a
        // radius of 6 after the int casts.
        float size = 42 * Math.min(shown.getWidth() / 800f, shown.getHeight() / 600f);
        // Unlike marked, this compares whole ARGB values, so any pixel other than opaque white
        // counts.
        assertTrue(ink(shown, (int) (shown.getWidth() / 2 + 1.2f * size), (int) (shown.getHeight() / 2 + 2.4f * size), (int) (0.3f * size)) != 0xffffffff);
    }

    /** Record in the tag editor, with the microphone not granted yet, asks for the microphone. */
    @Test
    public void recordInTheTagEditorWithoutTheMicrophoneAsksForIt() {
        // No microphone grant here, so Record must ask for one.
        Activity editor = Robolectric.buildActivity(MXStackActivity.class, voiceTagEditor(open())).setup().get();
        editor.findViewById(R.id.btn_start_rec).performClick();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                Shadows.shadowOf(editor).getLastRequestedPermission().requestedPermissions);
    }

    /** A recording started again at once, after one is deleted, counts one second a second. */
    @Test
    public void aRecordingStartedAgainRightAfterADeleteCountsOneSecondASecond() {
        // The microphone is granted, so recording starts without a permission request.
        PagerActivity activity = open();
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity editor = Robolectric.buildActivity(MXStackActivity.class, voiceTagEditor(activity)).setup().get();
        editor.findViewById(R.id.btn_start_rec).performClick();
        // Records for half a second, then stops and deletes that recording before starting again
        // at once.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        editor.findViewById(R.id.btn_stop_rec).performClick();
        editor.findViewById(R.id.btn_delete_rec).performClick();
        editor.findViewById(R.id.btn_start_rec).performClick();
        // 1100 ms covers one full second but not two, so a timer ticking once a second reads
        // 00:01.
        ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("00:01", ((TextView) editor.findViewById(R.id.tv_rec_time)).getText().toString());
    }

    /** The signature editor's pen-size slider stands at the size that its label shows. */
    @Test
    public void theSignatureEditorsPenSizeSliderStandsAtTheSizeItsLabelShows() {
        Activity editor = Robolectric.buildActivity(MXStackActivity.class, tapWith(open(), R.id.annotation_signature)).setup().get();
        ShadowLooper.idleMainLooper();
        View panel = editor.findViewById(R.id.mx_colorpanel);
        SeekBar slider = com.belrazo.binder.ui.files.FilesJobsTest.find(panel, SeekBar.class);
        // The label is built from Pen_Size with progress + 1: progress 4 should find a label
        // formatted with 5.
        assertTrue(TestSupport.texts(panel).contains(editor.getString(R.string.Pen_Size, slider.getProgress() + 1)));
    }

    /** The tag editor left at once, before its keyboard shows, closes without a crash. */
    @Test
    public void theTagEditorLeftAtOnceClosesWithoutACrash() {
        ActivityController<MXStackActivity> editor = Robolectric.buildActivity(MXStackActivity.class, voiceTagEditor(open())).setup();
        // Torn down right after setup; the one-second idle then runs anything the editor posted
        // with a delay, and the test passes if nothing throws.
        editor.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** The tag editor that the bubble chooser's voice Question opens. */
    private static Intent voiceTagEditor(PagerActivity activity) {
        // The chooser comes from a bubble-tool tap at the page centre. The intent Question starts
        // is returned unbuilt, so callers control its lifecycle.
        Activity chooser = Robolectric.buildActivity(MXStackActivity.class, tapWith(activity, R.id.annotation_bubble)).setup().get();
        ShadowLooper.idleMainLooper();
        chooser.findViewById(R.id.imgb_questions_tag_voice).performClick();
        return Shadows.shadowOf(chooser).getNextStartedActivity();
    }

    /** The select tool's Edit on the tag at the page's centre: the tag editor it opens. */
    private static Intent editTag(PagerActivity activity) {
        // The select tool's tap at the centre must start nothing; the selection popup's Edit must
        // show, and tapping it starts the tag editor.
        assertEquals(null, tapWith(activity, R.id.annotation_selecttool));
        View edit = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnEdit);
        assertTrue(edit.isShown());
        edit.performClick();
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    private static BubbleTagData tagData(Intent editor) {
        // Reads the tag data the editor receives in its primary fragment's arguments bundle.
        return editor.getBundleExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_ARGS).getParcelable("BubbleTagData");
    }

    @Test
    public void aTapWithTheTextToolOpensTheTextStyleBarAndItsDonePutsTheTextOnThePage() {
        PagerActivity activity = open();
        // The text tool's tap starts no activity: it puts an EditText on the page and a style bar
        // in a popup.
        assertEquals(null, tapWith(activity, R.id.annotation_text));
        View page = page(activity);
        EditText edit = find(page, EditText.class);
        edit.setText("Hello");
        ViewGroup bar = (ViewGroup) Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        // The first Button found depth-first in the style bar is tapped as its Done.
        find(bar, Button.class).performClick();
        ShadowLooper.idleMainLooper();
        // Done takes the EditText off the page; its last left and top still give where the text
        // was placed.
        assertEquals(null, find(page, EditText.class));
        // Looks 12 pixels into the edit's old area with a 12-pixel radius for a non-white pixel of
        // the drawn text.
        assertTrue((ink(page, edit.getLeft() + 12, edit.getTop() + 12, 12) & 0xffffff) != 0xffffff);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, checking the view itself before its children, in child order; returns the
        // first match, or null when the tree has none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
