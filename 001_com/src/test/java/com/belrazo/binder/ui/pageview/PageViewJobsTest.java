package com.belrazo.binder.ui.pageview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Page view jobs: viewing a file's pages, renaming it from the title, comments, annotation and a clip. */
@RunWith(RobolectricTestRunner.class)
public class PageViewJobsTest {

    private static int counter;
    private BinderObject binder;
    private BinderFile file;

    private static <T> Interactor.Callback<T> into(final Object[] out) {
        return new Interactor.Callback<T>() {
            @Override
            public void onCompleted(T response) {
                out[0] = response;
            }

            @Override
            public void onError(int errorCode, String message) {
                out[0] = "error " + errorCode + " " + message;
            }
        };
    }

    @Before
    public void signUpWithAWhiteboard() {
        // A meet left running by an earlier test would refuse the log-out.
        if (com.belrazo.binder.ui.meet.LiveMeetManager.getInst().isMeetInProgress()) {
            com.belrazo.binder.ui.meet.LiveMeetManager.getInst().leaveOrEndMeet(null);
        }
        if (ApplicationDelegate.isLoggedIn()) {
            MyProfileInteractorImpl.getInstance().logout(null);
        }
        Object[] out = new Object[1];
        String email = "pages" + System.nanoTime() + "." + (counter++) + "@example.com";
        new LoginInteractorImpl().register(email, "Pat", "Page", "secret12", "UTC", PageViewJobsTest.<Void>into(out));
        new UserBindersInteractorImpl().createBinder("Sketches", PageViewJobsTest.<UserBinder>into(out));
        binder = new BinderObject(((UserBinder) out[0]).getBinderId());
        FileImportInteractorImpl importer = new FileImportInteractorImpl();
        importer.init(binder);
        importer.createWhiteboardFile(null, 800, 600, "Board", PageViewJobsTest.<BinderFile>into(out));
        file = (BinderFile) out[0];
    }

    private PagerActivity open(Intent intent) {
        PagerActivity activity = Robolectric.buildActivity(PagerActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private PagerFragmentImpl pager(PagerActivity activity) {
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
        pager.onTitleBarClick(null);
        ShadowLooper.idleMainLooper();

        DialogFragment dialog = (DialogFragment) pager.getFragmentManager().findFragmentByTag("rename_dlg");
        ((EditText) dialog.getDialog().findViewById(R.id.editText)).setText("Floor plan");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Object[] out = new Object[1];
        BinderFileFolderInteractorImpl files = new BinderFileFolderInteractorImpl();
        files.init(binder, null);
        files.retrieveSubFiles(null, PageViewJobsTest.<List<BinderFile>>into(out));
        assertEquals("Floor plan", ((List<BinderFile>) out[0]).get(0).getName());
    }

    @Test
    public void commentOpenedWithThePageIsSentToTheServer() {
        BinderPage page = file.getFirstPage();
        PagerActivity activity = open(PagerActivity.getCommentAtPageStartIntent(
                ApplicationDelegate.getContext(), binder, null, page));
        ((EditText) activity.findViewById(R.id.et_comments)).setText("Looks good");
        activity.findViewById(R.id.btn_send).performClick();
        ShadowLooper.idleMainLooper();

        Object[] out = new Object[1];
        PageProfileInteractorImpl profile = new PageProfileInteractorImpl();
        profile.init(page, null);
        profile.retrieveComments(PageViewJobsTest.<List<BinderComment>>into(out));
        List<BinderComment> comments = (List<BinderComment>) out[0];
        assertEquals(1, comments.size());
        assertEquals("Looks good", comments.get(0).getText());
    }

    @Test
    public void annotationKeepsThePickedPenColourAcrossToolSwitches() {
        PagerActivity activity = open(PagerActivity.getAnnotationAtPageStartIntent(
                ApplicationDelegate.getContext(), binder, file, false));
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.page_annotation_done).getVisibility());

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
        ShadowLooper.idleMainLooper();
        Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(SignatureFragment.class.getName(),
                next.getStringExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_CLAZZ));

        MXStackActivity sign = Robolectric.buildActivity(MXStackActivity.class, next).setup().visible().get();
        ShadowLooper.idleMainLooper();
        android.view.View pad = sign.findViewById(R.id.mxv_draw);
        long t = android.os.SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, 90, 80, 0));
        sign.findViewById(R.id.btn_right_text).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(MyProfileInteractorImpl.getInstance().hasSignature());
        assertTrue(MyProfileInteractorImpl.getInstance().getSignature().startsWith("data:image/png;base64,"));
    }

    @Test
    public void recordClipCountsDownThenAsksForTheMicrophone() {
        PagerActivity activity = open(PagerActivity.getStartIntent(ApplicationDelegate.getContext(), binder, file));
        activity.findViewById(R.id.page_record).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(null, org.robolectric.Shadows.shadowOf(activity).getLastRequestedPermission());
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);

        org.robolectric.shadows.ShadowActivity.PermissionsRequest request =
                org.robolectric.Shadows.shadowOf(activity).getLastRequestedPermission();
        assertEquals(104, request.requestCode & 0xffff);
        assertEquals(android.Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
    }
}
