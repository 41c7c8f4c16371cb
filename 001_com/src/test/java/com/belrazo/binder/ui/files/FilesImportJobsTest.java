/*
 * Robolectric UI tests of the Files tab that go through the app's own screens. They open a merged
 * video file in another app, cancel a running upload from its row, import a file through a desktop
 * agent sharing a temp folder, and open an imported device photo in another app. Class setup
 * writes two text files into a temp folder, names it with passcode "2468" in system properties,
 * and starts DesktopAgent from that setting; teardown clears the properties and starts the agent
 * again. Each test signs out before and after, and FilesJobsTest helpers build its binder and find
 * its views.
 */
package com.belrazo.binder.ui.files;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.TestSupport;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.desktop.DesktopAgent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Open in, uploads and imports of the Files tab, from the screens the app opens. */
@RunWith(RobolectricTestRunner.class)
public class FilesImportJobsTest {

    /** The folder that the setting shares through the desktop agent, with its passcode. */
    private static File sComputer;

    @BeforeClass
    public static void shareAFolder() throws Exception {
        // The folder's name is what the computer list is later searched for, and its two files are
        // what the unlock must reveal.
        sComputer = Files.createTempDirectory("Desk").toFile();
        Files.write(new File(sComputer, "plot.txt").toPath(), "beans".getBytes());
        Files.write(new File(sComputer, "seeds.txt").toPath(), "peas".getBytes());
        // Both properties are set before the agent starts, and the passcode is the one typed at
        // the unlock prompt.
        System.setProperty("binder.desktop.folder", sComputer.getPath());
        System.setProperty("binder.desktop.passcode", "2468");
        // The SDK starts once per process, which the tests share: start the agent as that start does.
        DesktopAgent.startFromSetting(SdkFactory.getBinderSdk());
    }

    @AfterClass
    public static void shareNothing() {
        System.clearProperty("binder.desktop.folder");
        System.clearProperty("binder.desktop.passcode");
        // Started again with the properties cleared, so the agent is no longer started from this
        // folder.
        DesktopAgent.startFromSetting(SdkFactory.getBinderSdk());
    }

    /**
     * Running both before and after each test means no session carries over from a failed test or
     * into the next class.
     */
    @Before
    @After
    public void signOut() {
        TestSupport.signOut();
    }

    @Test
    public void openInAMergedVideoFileHandsTheVideoToTheChooser() throws Exception {
        new FilesJobsTest().deviceHasTheDownloadProvider();
        UserBinder ub = FilesJobsTest.signUpWithBinder("Plans");
        BinderObject binder = new BinderObject();
        binder.setObjectId(ub.getBinderId());
        FileImportInteractorImpl importer = new FileImportInteractorImpl();
        importer.init(binder);
        // Two small video files are created in the binder's root before the tab opens.
        for (String name : new String[] {"one.mp4", "two.mp4"}) {
            File video = File.createTempFile("clip", name);
            Files.write(video.toPath(), new byte[] {1, 2, 3});
            TestSupport.await((Interactor.Callback<BinderFile> cb) ->
                    importer.createVideoFile(null, video.getPath(), name, 320, 240, null, null, 1000, cb));
        }
        // Runs three seconds of main-looper work so that the created files are in place when the
        // tab lists them.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        FilesFragment files = FilesJobsTest.openFilesTab(ub);
        // Selects every file, groups them, and confirms the merge dialog with the name "Both".
        FilesJobsTest.chooseOption(files, R.string.Select_All_Files);
        files.getView().findViewById(R.id.btn_file_group).performClick();
        FilesJobsTest.confirm(files, "merge_file_dlg", "Both");
        // A layout pass builds the rows so the merged row can be found by name.
        FilesJobsTest.layout(files.getActivity().getWindow().getDecorView());
        FilesJobsTest.row(files.getView(), "Both").itemView.findViewById(R.id.iv_info).performClick();
        FilesJobsTest.chooseInLatestDialog(R.string.Share);
        // The file for the other app is written in a background task: it runs in turn here, not racing the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FilesJobsTest.chooseInLatestDialog(R.string.Open_in);
        ShadowLooper.idleMainLooper();

        // Open in hands the file to the system chooser, the next activity started.
        assertEquals(android.content.Intent.ACTION_CHOOSER, shadowOf(files.getActivity()).getNextStartedActivity().getAction());
    }

    @Test
    public void aRunningUploadIsCancelledFromItsRowAndIsGone() throws Exception {
        UserBinder ub = FilesJobsTest.signUpWithBinder("Plans");
        FilesFragment files = FilesJobsTest.openFilesTab(ub);
        File plot = File.createTempFile("plot", ".txt");
        // 4096 zero bytes are uploaded as plot.txt.
        Files.write(plot.toPath(), new byte[4096]);
        BinderObject binder = new BinderObject(ub.getBinderId());
        FileImportInteractorImpl importer = new FileImportInteractorImpl();
        importer.init(binder);
        TestSupport.await((Interactor.Callback<BinderFile> cb) -> importer.uploadResourceFile(null, plot.getPath(), "plot.txt", cb));
        // Only half a second passes before the row is checked, and it must show its cancel icon.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        FilesJobsTest.layout(files.getActivity().getWindow().getDecorView());
        FileViewHolder row = FilesJobsTest.row(files.getView(), "plot.txt");
        assertEquals(android.view.View.VISIBLE, row.itemView.findViewById(R.id.iv_cancel).getVisibility());

        row.itemView.findViewById(R.id.iv_cancel).performClick();
        // Confirms the cancel dialog without typing a name.
        FilesJobsTest.confirm(files, "cancel_uploading_dlg", null);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));

        // After the cancel the server has no root files and the tab shows no rows.
        assertEquals(0, FilesJobsTest.serverFiles(FilesJobsTest.fileModel(ub), null).size());
        assertEquals(0, FilesJobsTest.names(files.getView()).size());
    }

    @Test
    public void theDesktopAgentOfTheSettingIsListedUnlockedBrowsedAndImportsAFile() throws Exception {
        UserBinder ub = FilesJobsTest.signUpWithBinder("garden");
        // Entry 6 of the add-file panel starts the computer list, which is built from the intent
        // it started.
        BinderActivity binder = fileEntry(ub, 6);
        Activity desktops = Robolectric.buildActivity(MXStackActivity.class, shadowOf(binder).getNextStartedActivity()).setup().visible().get();
        ShadowLooper.idleMainLooper();
        ListView computers = (ListView) desktops.findViewById(R.id.lv_computers);
        // Clicks every cell that shows the shared folder's name.
        for (int i = 0; i < computers.getAdapter().getCount(); i++) {
            View cell = computers.getAdapter().getView(i, null, computers);
            if (TestSupport.texts(cell).contains(sComputer.getName())) {
                cell.performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        // The prompt activity is built so that its unlock dialog becomes the latest dialog.
        Activity prompt = Robolectric.buildActivity(MXAlertDialog.class, shadowOf(desktops).getNextStartedActivity()).setup().get();
        AlertDialog unlock = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) unlock.findViewById(R.id.editText)).setText("2468");
        // The passcode typed matches the property set in shareAFolder.
        unlock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ListView entries = (ListView) desktops.findViewById(android.R.id.list);
        assertTrue(TestSupport.texts(entries).containsAll(Arrays.asList("plot.txt", "seeds.txt")));
        // The folder list is pushed over the computer list, and hides it.
        assertEquals(android.graphics.PixelFormat.OPAQUE, ((View) entries.getParent()).getBackground().getOpacity());

        // Picks the first entry, then the right-hand button imports it.
        entries.performItemClick(entries.getAdapter().getView(0, null, entries), 0, 0);
        desktops.findViewById(R.id.btn_right_text).performClick();
        ShadowLooper.idleMainLooper();

        // The import adds only plot.txt to the tab, and its server file has one page.
        assertEquals(Arrays.asList("plot.txt"), FilesJobsTest.names(FilesJobsTest.openFilesTab(ub).getView()));
        assertEquals(1, FilesJobsTest.serverFiles(FilesJobsTest.fileModel(ub), null).get(0).getPageCount());
    }

    @Test
    public void aPhotoImportedFromTheDeviceOpensInAnotherAppAsAnImage() throws Exception {
        new FilesJobsTest().deviceHasTheDownloadProvider();
        UserBinder ub = FilesJobsTest.signUpWithBinder("Trips");
        // A blank 40 by 30 jpg written to external storage, where the device explorer lists it.
        File photo = new File(android.os.Environment.getExternalStorageDirectory(), "beach.jpg");
        photo.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Read permission for external storage is granted so the explorer can list the photo.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        BinderActivity binder = fileEntry(ub, 2);
        MXStackActivity explorer = Robolectric.buildActivity(MXStackActivity.class, shadowOf(binder).getNextStartedActivity()).setup().visible().get();
        ShadowLooper.idleMainLooper();
        FilesJobsTest.layout(explorer.getWindow().getDecorView());
        ListView local = FilesJobsTest.find(explorer.getSupportFragmentManager().getFragments().get(0).getView(), ListView.class);
        for (int i = 0; i < local.getAdapter().getCount(); i++) {
            // Selects only the row whose path is the photo, then the right-hand button imports it.
            if (((net.filebrowser.core.FileItem) local.getAdapter().getItem(i)).filePath.equals(photo.getPath())) {
                local.performItemClick(local.getAdapter().getView(i, null, local), i, local.getAdapter().getItemId(i));
            }
        }
        explorer.findViewById(R.id.btn_right_text).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));

        FilesFragment files = FilesJobsTest.openFilesTab(ub);
        FilesJobsTest.row(files.getView(), "beach.jpg").itemView.findViewById(R.id.iv_info).performClick();
        FilesJobsTest.chooseInLatestDialog(R.string.Share);
        // The file for the other app is written in a background task: it runs in turn here, not racing the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FilesJobsTest.chooseInLatestDialog(R.string.Open_in);
        ShadowLooper.idleMainLooper();
        android.content.Intent chooser = shadowOf(files.getActivity()).getNextStartedActivity();
        android.content.Intent send = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        // The chooser wraps a send intent typed as an image.
        assertEquals("image/*", send.getType());
        // The other app gets the photo through the app's provider, allowed to read it: a file uri would be refused.
        android.net.Uri stream = send.getParcelableExtra(android.content.Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((send.getFlags() & android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (java.io.InputStream in = files.getActivity().getContentResolver().openInputStream(stream)) {
            // The bytes read through the content uri equal the photo written to storage.
            assertTrue(Arrays.equals(Files.readAllBytes(photo.toPath()), org.apache.commons.io.IOUtils.toByteArray(in)));
        }
    }

    /** Opens the binder's screen and picks an entry of its add-file panel, as from the Files tab. */
    private static BinderActivity fileEntry(UserBinder ub, int entry) {
        // The binder's screen is opened from a view object copied from the UserBinder.
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(ub);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // navigateToChat only starts an intent; the binder's activity is then built from that
        // intent.
        Navigator.navigateToChat(home, vo);
        BinderActivity binder = Robolectric.buildActivity(BinderActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        Bundle extras = new Bundle();
        // The extra marks the request as coming from the Files tab.
        extras.putString("REQUEST_FROM", "FILES");
        ((BinderFragment) binder.getSupportFragmentManager().findFragmentByTag(BinderFragment.TAG)).onFileEntryClick(entry, null, extras);
        return binder;
    }
}
