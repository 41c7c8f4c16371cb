package com.belrazo.binder.ui.files;

import com.belrazo.binder.R;
import com.belrazo.binder.TestSupport;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Open in, uploads and imports of the Files tab, from the screens the app opens. */
@RunWith(RobolectricTestRunner.class)
public class FilesImportJobsTest {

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
        for (String name : new String[] {"one.mp4", "two.mp4"}) {
            File video = File.createTempFile("clip", name);
            Files.write(video.toPath(), new byte[] {1, 2, 3});
            TestSupport.await((Interactor.Callback<BinderFile> cb) ->
                    importer.createVideoFile(null, video.getPath(), name, 320, 240, null, null, 1000, cb));
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        FilesFragment files = FilesJobsTest.openFilesTab(ub);
        FilesJobsTest.chooseOption(files, R.string.Select_All_Files);
        files.getView().findViewById(R.id.btn_file_group).performClick();
        FilesJobsTest.confirm(files, "merge_file_dlg", "Both");
        FilesJobsTest.layout(files.getActivity().getWindow().getDecorView());
        FilesJobsTest.row(files.getView(), "Both").itemView.findViewById(R.id.iv_info).performClick();
        FilesJobsTest.chooseInLatestDialog(R.string.Share);
        FilesJobsTest.chooseInLatestDialog(R.string.Open_in);
        for (int i = 0; i < 10 && shadowOf(files.getActivity()).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(android.content.Intent.ACTION_CHOOSER, shadowOf(files.getActivity()).getNextStartedActivity().getAction());
    }

    @Test
    public void aRunningUploadIsCancelledFromItsRowAndIsGone() throws Exception {
        UserBinder ub = FilesJobsTest.signUpWithBinder("Plans");
        FilesFragment files = FilesJobsTest.openFilesTab(ub);
        File plot = File.createTempFile("plot", ".txt");
        Files.write(plot.toPath(), new byte[4096]);
        BinderObject binder = new BinderObject(ub.getBinderId());
        FileImportInteractorImpl importer = new FileImportInteractorImpl();
        importer.init(binder);
        TestSupport.await((Interactor.Callback<BinderFile> cb) -> importer.uploadResourceFile(null, plot.getPath(), "plot.txt", cb));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        FilesJobsTest.layout(files.getActivity().getWindow().getDecorView());
        FileViewHolder row = FilesJobsTest.row(files.getView(), "plot.txt");
        assertEquals(android.view.View.VISIBLE, row.itemView.findViewById(R.id.iv_cancel).getVisibility());

        row.itemView.findViewById(R.id.iv_cancel).performClick();
        FilesJobsTest.confirm(files, "cancel_uploading_dlg", null);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));

        assertEquals(0, FilesJobsTest.serverFiles(FilesJobsTest.fileModel(ub), null).size());
        assertEquals(0, FilesJobsTest.names(files.getView()).size());
    }
}
