/*
 * Drives the page viewer end to end under Robolectric. Each test signs up a new user, creates a
 * binder holding one whiteboard file, then opens PagerActivity through one of its start intents.
 * It then clicks views, dispatches touches or advances the main looper, and checks the result on
 * screen or through interactors. Setup fills binder and file, which every test reads. The open and
 * pager helpers build the activity and locate its pager fragment, and find walks a view tree for a
 * view of a given class.
 */
package com.belrazo.binder.ui.pageview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.TestSupport;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Page view jobs: viewing a file's pages, renaming it from the title, comments, annotation and a clip. */
@RunWith(RobolectricTestRunner.class)
public class PageViewJobsTest {

    /**
     * Binder created in setup; the start intents and interactor init calls in the tests are built
     * from it.
     */
    private BinderObject binder;
    /**
     * Whiteboard file imported into the binder in setup; the tests open it or its first page.
     */
    private BinderFile file;

    @Before
    public void signUpWithAWhiteboard() {
        // Sign-up comes first so that the binder and file calls below run under a signed-in user.
        TestSupport.signUp(TestSupport.email("pages"), "Pat");
        // await runs the callback-style call and hands back the delivered value, so ub is ready on
        // the next line.
        UserBinder ub = TestSupport.await((Interactor.Callback<UserBinder> cb) -> new UserBindersInteractorImpl().createBinder("Sketches", cb));
        binder = new BinderObject(ub.getBinderId());
        FileImportInteractorImpl importer = new FileImportInteractorImpl();
        // init binds the importer to the binder before createWhiteboardFile is called on it; the
        // board is 800 by 600, named Board, with null as the first argument.
        importer.init(binder);
        file = TestSupport.await((Interactor.Callback<BinderFile> cb) -> importer.createWhiteboardFile(null, 800, 600, "Board", cb));
    }

    @After
    public void signOut() {
        TestSupport.signOut();
    }

    private PagerActivity open(Intent intent) {
        // setup drives the lifecycle through resume and visible attaches the window, so views
        // report isShown and take clicks; idling then runs the work the activity posted while
        // starting.
        PagerActivity activity = Robolectric.buildActivity(PagerActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private PagerFragmentImpl pager(PagerActivity activity) {
        // Only the activity's own fragment list is scanned; if no pager is there, the
        // AssertionError fails the test.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PagerFragmentImpl) {
                return (PagerFragmentImpl) f;
            }
        }
        throw new AssertionError("no pager fragment");
    }

    @Test
    public void titleTapRenamesTheViewedFile() {
        PagerActivity activity = open(PagerActivity.getStartIntent(ApplicationDelegate.getContext(), binder, file));
        PagerFragmentImpl pager = pager(activity);
        // The title tap is made directly with a null view; idling commits the dialog fragment so
        // it can be found by its tag rename_dlg.
        pager.onTitleBarClick(null);
        ShadowLooper.idleMainLooper();

        // The new name goes into the dialog's edit field and the positive button is clicked;
        // idling again lets the rename request complete.
        DialogFragment dialog = (DialogFragment) pager.getFragmentManager().findFragmentByTag("rename_dlg");
        ((EditText) dialog.getDialog().findViewById(R.id.editText)).setText("Floor plan");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Reads the files back through a separate interactor, so the check sees the stored name,
        // not the pager's state; the whiteboard is the only file, hence index 0.
        BinderFileFolderInteractorImpl files = new BinderFileFolderInteractorImpl();
        files.init(binder, null);
        List<BinderFile> all = TestSupport.await((Interactor.Callback<List<BinderFile>> cb) -> files.retrieveSubFiles(null, cb));
        assertEquals("Floor plan", all.get(0).getName());
    }

    @Test
    public void editOpenedOnAFileShowsTheFile() {
        // The edit intent is opened with false as its last argument; the test checks only that the
        // activity stays open and the pager has a current page.
        PagerActivity activity = open(PagerActivity.getEditAtPageStartIntent(
                ApplicationDelegate.getContext(), binder, file, false));
        assertFalse(activity.isFinishing());
        assertTrue(pager(activity).getCurrentPage() != null);
    }

    @Test
    public void commentOpenedWithThePageIsSentToTheServer() {
        BinderPage page = file.getFirstPage();
        // Opens straight to the page's comments; the file argument is null because only the page
        // is passed.
        PagerActivity activity = open(PagerActivity.getCommentAtPageStartIntent(
                ApplicationDelegate.getContext(), binder, null, page));
        ((EditText) activity.findViewById(R.id.et_comments)).setText("Looks good");
        // Sends the typed comment; idling lets the send finish before the comments are fetched.
        activity.findViewById(R.id.btn_send).performClick();
        ShadowLooper.idleMainLooper();

        // Fetches the page's comments from the server; exactly one with the typed text is
        // expected, since the page started with none.
        PageProfileInteractorImpl profile = new PageProfileInteractorImpl();
        profile.init(page, null);
        List<BinderComment> comments = TestSupport.await((Interactor.Callback<List<BinderComment>> cb) -> profile.retrieveComments(cb));
        assertEquals(1, comments.size());
        assertEquals("Looks good", comments.get(0).getText());
        // The comment panel's close control must be shown, and clicking it must leave the pager
        // reporting the comments view as hidden.
        assertTrue(activity.findViewById(R.id.iv_close_comments).isShown());
        activity.findViewById(R.id.iv_close_comments).performClick();
        assertFalse(pager(activity).isCommentsViewShowing());
    }

    @Test
    public void annotationKeepsThePickedPenColourAcrossToolSwitches() {
        PagerActivity activity = open(PagerActivity.getAnnotationAtPageStartIntent(
                ApplicationDelegate.getContext(), binder, file, false));
        // The annotation intent shows the Done control at once.
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.page_annotation_done).getVisibility());

        // Picks the draw tool, taps the third swatch and records its colour, then switches to
        // highlight and back to draw; the selected-colour indicator must still hold that colour.
        activity.findViewById(R.id.annotation_draw).performClick();
        com.belrazo.binder.ui.widget.ColorButton picked =
                (com.belrazo.binder.ui.widget.ColorButton) activity.findViewById(R.id.page_detail_color_3);
        picked.performClick();
        int colour = picked.getFilledColor();
        activity.findViewById(R.id.annotation_highlight).performClick();
        activity.findViewById(R.id.annotation_draw).performClick();

        com.belrazo.binder.ui.widget.ColorButton selected =
                (com.belrazo.binder.ui.widget.ColorButton) activity.findViewById(R.id.page_detail_selected_color);
        assertEquals(colour, selected.getFilledColor());
    }

    @Test
    public void signatureToolOpensTheSignatureScreenWhichStoresTheSignature() {
        PagerActivity activity = open(PagerActivity.getStartIntent(ApplicationDelegate.getContext(), binder, file));
        activity.findViewById(R.id.annotation_signature).performClick();
        // With no signature yet, the page's drawing layer asks its control (the pager) to edit one.
        pager(activity).editSignature();
        // Idling lets the pager start the next activity, whose intent must name SignatureFragment
        // as the fragment MXStackActivity hosts.
        ShadowLooper.idleMainLooper();
        Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(SignatureFragment.class.getName(),
                next.getStringExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_CLAZZ));

        // The stack activity is built from that very intent, so the signature screen starts as the
        // app would start it.
        MXStackActivity sign = Robolectric.buildActivity(MXStackActivity.class, next).setup().visible().get();
        ShadowLooper.idleMainLooper();
        android.view.View pad = sign.findViewById(R.id.mxv_draw);
        // One stroke on the pad: down at (10,10), a move to (60,40) and up at (90,80), 10 ms apart
        // on one time base, so the pad has something to save.
        long t = android.os.SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, 90, 80, 0));
        // The right text button saves; after idling, the profile must hold the signature as a PNG
        // data URI.
        sign.findViewById(R.id.btn_right_text).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(MyProfileInteractorImpl.getInstance().hasSignature());
        assertTrue(MyProfileInteractorImpl.getInstance().getSignature().startsWith("data:image/png;base64,"));
    }

    /**
     * NATIVE graphics mode makes Robolectric paint real pixels, so the bitmap read below holds
     * what the layer drew.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void laserPointerShowsWhereTheFingerIsOnThePage() {
        PagerActivity activity = open(PagerActivity.getStartIntent(ApplicationDelegate.getContext(), binder, file));
        // Turns on the laser pointer, then finds the AnnotationLayer anywhere under the decor
        // view.
        activity.findViewById(R.id.page_detail_laser_point).performClick();
        ShadowLooper.idleMainLooper();
        android.view.View layer = find(activity.getWindow().getDecorView(),
                com.belrazo.binder.ui.annotation.pageview.layer.AnnotationLayer.class);
        long t = android.os.SystemClock.uptimeMillis();
        // The finger goes down at (200,300) and moves to (220,320) without lifting, so the pointer
        // should sit at the last point.
        layer.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 200, 300, 0));
        layer.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 220, 320, 0));

        // Draws the layer into a bitmap of its own size; the pixel at the move's end, (220,320),
        // must be red, so the layer must be at least 221 by 321 px.
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(layer.getWidth(), layer.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        layer.draw(new android.graphics.Canvas(shot));
        assertEquals(android.graphics.Color.RED, shot.getPixel(220, 320));
        // The one-time auto-hide (2 s after the page opens) no longer hides the bars under the laser.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        // After 3 s of looper time, past the 2 s auto-hide, the laser button must still be on
        // screen.
        assertTrue(activity.findViewById(R.id.page_detail_laser_point).isShown());
    }

    @Test
    public void recordClipCountsDownThenAsksForTheMicrophone() {
        PagerActivity activity = open(PagerActivity.getStartIntent(ApplicationDelegate.getContext(), binder, file));
        // Right after tapping record no permission has been asked for yet, because the countdown
        // runs first.
        activity.findViewById(R.id.page_record).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(null, org.robolectric.Shadows.shadowOf(activity).getLastRequestedPermission());
        // After 5 s of looper time the countdown is over and a permission request must have been
        // made.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);

        org.robolectric.shadows.ShadowActivity.PermissionsRequest request =
                org.robolectric.Shadows.shadowOf(activity).getLastRequestedPermission();
        // The mask keeps the low 16 bits of the request code, dropping anything a fragment host
        // encodes above them, so only the request's own code is compared.
        assertEquals(104, request.requestCode & 0xffff);
        assertEquals(android.Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
    }

    /**
     * Depth-first search that returns root if it has the type, otherwise the first match among the
     * children in order, or null when no view in the tree matches.
     */
    static <V extends android.view.View> V find(android.view.View root, Class<V> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                V v = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (v != null) return v;
            }
        }
        return null;
    }
}
