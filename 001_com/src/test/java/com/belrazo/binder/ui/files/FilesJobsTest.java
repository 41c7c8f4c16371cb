/*
 * Drives a binder's Files tab end to end under Robolectric. Each test signs up, creates a binder
 * and seeds folders or files through the model interactors, hosts the screen in an
 * MXStackActivity, and acts through clicks, list dialogs and raw touch events. It then checks both
 * the rendered list and what a fresh interactor reads back, so a test only passes if the action
 * was actually stored. Robolectric runs posted work only when the main looper is idled, and it
 * lays out nothing by itself, so the helpers idle the looper after each action and re-run layout
 * before looking up rows. A before hook prepares the download provider and external storage, an
 * after hook signs out, and the chooser tests register a bus listener only around the confirming
 * tap.
 */
package com.belrazo.binder.ui.files;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.TestSupport;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.vo.UserBinderVO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import static com.belrazo.binder.TestSupport.await;
import static com.belrazo.binder.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The Files tab of a binder, from the binder screen the app opens, with the model and its server behind. */
@RunWith(RobolectricTestRunner.class)
public class FilesJobsTest {

    /**
     * Signs up a fresh account under a generated email and creates one binder, blocking on the
     * callback through await. The returned UserBinder carries the binder id that every other
     * helper builds on.
     */
    static UserBinder signUpWithBinder(String binderName) {
        TestSupport.signUp(TestSupport.email("files"), "Ann");
        return await((Interactor.Callback<UserBinder> cb) -> new UserBindersInteractorImpl().createBinder(binderName, cb));
    }

    /**
     * Binds a new file and folder interactor to the binder by id alone: a bare BinderObject with
     * only its object id set is what init receives, and the second argument is null. Each call
     * makes a new interactor, so tests call it again after the UI acted to read state afresh.
     */
    static BinderFileFolderInteractorImpl fileModel(UserBinder ub) {
        BinderObject binder = new BinderObject();
        binder.setObjectId(ub.getBinderId());
        BinderFileFolderInteractorImpl model = new BinderFileFolderInteractorImpl();
        model.init(binder, null);
        return model;
    }

    /**
     * Creates an 800 by 600 whiteboard with the given name and waits for the result. A null folder
     * places it at the binder's top level, where browseListsFoldersAndFilesAndOpensAFolder then
     * finds "Budget" listed beside the folder "Drafts".
     */
    static BinderFile whiteboard(UserBinder ub, BinderFolder folder, String name) {
        BinderObject binder = new BinderObject();
        binder.setObjectId(ub.getBinderId());
        FileImportInteractorImpl importer = new FileImportInteractorImpl();
        importer.init(binder);
        return await((Interactor.Callback<BinderFile> cb) -> importer.createWhiteboardFile(folder, 800, 600, name, cb));
    }

    /**
     * Hosts the Files tab with the arguments BinderFragment hands it (its own "UserBinderVO" args). The binder
     * screen itself cannot host it yet: fragment_conversation lacks todo_details and real tab containers.
     */
    static FilesFragment openFilesTab(UserBinder ub) {
        // The fragment's arguments hold a Parcels-wrapped UserBinderVO, so the entity is first
        // copied into a VO.
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(ub);
        Bundle args = new Bundle();
        args.putParcelable("UserBinderVO", Parcels.wrap(vo));
        // MXStackActivity builds its primary fragment from these three extras. The tag
        // "files_fragment" is the one the lookup below searches for.
        Intent intent = new Intent(ApplicationDelegate.getContext(), MXStackActivity.class);
        intent.putExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_CLAZZ, FilesFragment.class.getName());
        intent.putExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_ARGS, args);
        intent.putExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_TAG, "files_fragment");
        // setup() drives the activity through its start-up lifecycle, and visible() attaches its
        // window so views can be measured and receive clicks.
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().visible().get();
        // Fragment work posted during setup runs only when the looper is idled. Without this,
        // findFragmentByTag could return null.
        ShadowLooper.idleMainLooper();
        FilesFragment files = (FilesFragment) activity.getSupportFragmentManager().findFragmentByTag("files_fragment");
        assertNotNull(files);
        // Without an explicit layout pass the RecyclerView has no size and no bound rows, so row()
        // would get null holders.
        layout(activity.getWindow().getDecorView());
        return files;
    }

    static void layout(View root) {
        // Measures the whole tree at exactly 1080 by 1920 pixels, places it at the origin, then
        // idles the looper so work posted during layout runs. Tests repeat the call after any step
        // that adds, renames or moves rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();
    }

    /** The names of the folder and file rows the list shows, sections left out. */
    static List<String> names(View root) {
        // Reads adapter items rather than child views, so rows outside the visible area still
        // count. Order follows the adapter: in the browse test this gives folder "Drafts" before
        // file "Budget".
        RecyclerView list = (RecyclerView) root.findViewById(R.id.recyclerView);
        FilesAdapter adapter = (FilesAdapter) list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            DecoratedFile item = adapter.getItem(i);
            if (!item.isSection()) out.add(item.getName());
        }
        return out;
    }

    /** The row of the list whose folder or file has this name. */
    static FileViewHolder row(View root, String name) {
        RecyclerView list = (RecyclerView) root.findViewById(R.id.recyclerView);
        FilesAdapter adapter = (FilesAdapter) list.getAdapter();
        // Finds the first adapter position with this name and asks the RecyclerView for the holder
        // bound there. The holder is null when that row is not laid out on screen, which is why
        // tests wrap row() in assertNotNull to check visibility.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            DecoratedFile item = adapter.getItem(i);
            if (!item.isSection() && name.equals(item.getName())) {
                return (FileViewHolder) list.findViewHolderForAdapterPosition(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps a row of the latest system list dialog (the file menu, the share options). */
    static void chooseInLatestDialog(int textId) {
        // Takes the framework AlertDialog most recently shown, as tracked by ShadowAlertDialog.
        // String.equals matches an item only if the adapter item is a String equal to the resolved
        // resource text.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        android.widget.ListAdapter items = dialog.getListView().getAdapter();
        String text = ApplicationDelegate.getContext().getString(textId);
        for (int i = 0; i < items.getCount(); i++) {
            if (text.equals(items.getItem(i))) {
                // clickOnItem fires the dialog's item listener for that position. Idling
                // afterwards lets a follow-up dialog or interactor callback run before the caller
                // looks for it.
                shadowOf(dialog).clickOnItem(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** Taps a row of the action-menu sheet (FileOptionDialog). */
    static void chooseOption(FilesFragment files, int textId) {
        // The sheet is opened through the real menu button and then found by its tag in the
        // fragment's own manager, the same manager confirm() searches.
        files.getView().findViewById(R.id.btn_file_action_menu).performClick();
        ShadowLooper.idleMainLooper();
        FileOptionDialog sheet = (FileOptionDialog) files.getFragmentManager().findFragmentByTag("file_option_dlg");
        android.widget.ListView list = (android.widget.ListView) sheet.getView().findViewById(android.R.id.list);
        String text = ApplicationDelegate.getContext().getString(textId);
        // The sheet's list lives under its own window root, so it gets its own layout pass. Before
        // that the ListView has no children to compare.
        layout(list.getRootView());
        // Only child views that are currently laid out are searched, so an option below the
        // visible rows ends in the AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(((android.widget.TextView) row.findViewById(R.id.text)).getText().toString())) {
                // a finger on the row's name
                float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
                // A down and an up at the same point 50 ms apart form a tap that the ListView's
                // own touch handling turns into an item click. For a row with left 0, width 1080,
                // top 96 and height 144, the touch lands at x 540, y 168.
                long t = android.os.SystemClock.uptimeMillis();
                list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
                list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
                // Advances one second of virtual time so delayed runnables, such as the list's tap
                // handling and the sheet's dismissal, have run before the caller continues.
                ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
                return;
            }
        }
        throw new AssertionError("no option " + text);
    }

    /** Types into the edit field of the tagged AlertDialogFragment (if text is not null) and presses its positive button. */
    static void confirm(FilesFragment files, String tag, String text) {
        // Idles first so that a dialog fragment shown by the previous step has been committed and
        // can be found. The tag doubles as the assertion message, so a dialog that never appeared
        // is named in the failure.
        ShadowLooper.idleMainLooper();
        android.support.v4.app.DialogFragment f =
                (android.support.v4.app.DialogFragment) files.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, f);
        android.app.AlertDialog dialog = (android.app.AlertDialog) f.getDialog();
        // A null text skips typing, for confirm-only dialogs such as "delete_file_dlg".
        if (text != null) {
            ((android.widget.EditText) dialog.findViewById(R.id.editText)).setText(text);
        }
        // Pressing the positive button runs the fragment's own handler. The idle afterwards lets
        // the resulting interactor call and list refresh complete before assertions.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Lists the folder names under parent, where null means the top level, through a
     * retrieveSubFolders call rather than the UI.
     */
    static List<String> serverFolderNames(BinderFileFolderInteractorImpl model, BinderFolder parent) {
        List<String> out = new ArrayList<>();
        for (BinderFolder f : TestSupport.<List<BinderFolder>>await(cb -> model.retrieveSubFolders(parent, cb))) out.add(f.getName());
        return out;
    }

    /**
     * Returns the file entities under parent so tests can check names, page counts and page
     * rotations as stored.
     */
    static List<BinderFile> serverFiles(BinderFileFolderInteractorImpl model, BinderFolder parent) {
        return TestSupport.<List<BinderFile>>await(cb -> model.retrieveSubFiles(parent, cb));
    }

    /**
     * Runs before every test. It registers a package under the download provider's name with the
     * shadow package manager and reports external storage as mounted, the device state that the
     * download and local-storage tests run in.
     */
    @Before
    public void deviceHasTheDownloadProvider() {
        android.content.pm.PackageInfo downloads = new android.content.pm.PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        downloads.applicationInfo = new android.content.pm.ApplicationInfo();
        downloads.applicationInfo.packageName = downloads.packageName;
        shadowOf(ApplicationDelegate.getContext().getPackageManager()).installPackage(downloads);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Signing out after each test means the next test's sign-up starts with no session left over
     * from this one.
     */
    @After
    public void signOut() {
        TestSupport.signOut();
    }

    @Test
    public void browseListsFoldersAndFilesAndOpensAFolder() {
        UserBinder ub = signUpWithBinder("Plans");
        BinderFileFolderInteractorImpl model = fileModel(ub);
        // The seeding makes the two levels differ: "Budget" sits at the top level and "Sketch"
        // inside "Drafts", so the top list shows two names and the folder shows one.
        BinderFolder drafts = await((Interactor.Callback<BinderFolder> cb) -> model.createFolder("Drafts", null, cb));
        whiteboard(ub, null, "Budget");
        whiteboard(ub, drafts, "Sketch");

        FilesFragment files = openFilesTab(ub);
        View root = files.getView();
        assertEquals(java.util.Arrays.asList("Drafts", "Budget"), names(root));
        // Checks that the name also appears in the RecyclerView's rendered views, not only among
        // the adapter items.
        assertTrue(texts(root.findViewById(R.id.recyclerView)).contains("Drafts"));
        // The folder row is as high as its content, so the file below it is on the screen, in tiles and in a list.
        assertNotNull(row(root, "Budget"));
        // btn_view_mode switches between tiles and a list. Two clicks return to the starting mode,
        // and each switch is followed by a layout pass so row() finds bound holders.
        root.findViewById(R.id.btn_view_mode).performClick();
        layout(files.getActivity().getWindow().getDecorView());
        assertNotNull(row(root, "Budget"));
        root.findViewById(R.id.btn_view_mode).performClick();
        layout(files.getActivity().getWindow().getDecorView());

        ((RecyclerView) root.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(java.util.Arrays.asList("Sketch"), names(root));
        // The back button returns to the top level, and the list again shows the folder before the
        // file.
        root.findViewById(R.id.btn_back_to_parent).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(java.util.Arrays.asList("Drafts", "Budget"), names(root));
    }

    @Test
    public void createFolderFromTheActionMenuMakesAndOpensIt() {
        UserBinder ub = signUpWithBinder("Plans");
        FilesFragment files = openFilesTab(ub);
        // The new-folder option leads to the "create_folder_dlg" dialog. Afterwards the folder
        // exists at the top level and the tab has moved into it: the back button is visible and
        // the new folder shows no rows.
        chooseOption(files, R.string.New_Folder);
        confirm(files, "create_folder_dlg", "Reports");

        assertEquals(java.util.Arrays.asList("Reports"), serverFolderNames(fileModel(ub), null));
        assertEquals(View.VISIBLE, files.getView().findViewById(R.id.btn_back_to_parent).getVisibility());
        assertTrue(names(files.getView()).isEmpty());
    }

    @Test
    public void renameAFileFromItsMenu() {
        UserBinder ub = signUpWithBinder("Plans");
        whiteboard(ub, null, "Budget");
        FilesFragment files = openFilesTab(ub);
        // iv_info on a row opens that item's menu as a framework list dialog, which
        // chooseInLatestDialog then reads.
        row(files.getView(), "Budget").itemView.findViewById(R.id.iv_info).performClick();
        chooseInLatestDialog(R.string.Rename_File);
        confirm(files, "rename_file_dlg", "Budget 2027");
        // Lays out again so the rebound row shows the new name before names() reads the list.
        layout(files.getActivity().getWindow().getDecorView());

        // get(0) takes the only file at the top level, since "Budget" was the only file seeded.
        assertEquals("Budget 2027", serverFiles(fileModel(ub), null).get(0).getName());
        assertEquals(java.util.Arrays.asList("Budget 2027"), names(files.getView()));
    }

    @Test
    public void deleteAFolderFromItsMenu() {
        UserBinder ub = signUpWithBinder("Plans");
        BinderFileFolderInteractorImpl model = fileModel(ub);
        BinderFolder old = await((Interactor.Callback<BinderFolder> cb) -> model.createFolder("Old", null, cb));
        // The folder holds the file "Inside", so the delete is checked on a folder that is not
        // empty. Afterwards neither the interactor nor the list shows any entry.
        whiteboard(ub, old, "Inside");
        FilesFragment files = openFilesTab(ub);
        row(files.getView(), "Old").itemView.findViewById(R.id.iv_info).performClick();
        chooseInLatestDialog(R.string.Delete_Folder);
        // The delete dialog has no text field, so null text presses only its positive button.
        confirm(files, "delete_file_dlg", null);
        layout(files.getActivity().getWindow().getDecorView());

        assertTrue(serverFolderNames(model, null).isEmpty());
        assertTrue(names(files.getView()).isEmpty());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void selectAllThenMergeMakesOneFileAndRotateTurnsItsPages() {
        UserBinder ub = signUpWithBinder("Plans");
        whiteboard(ub, null, "Part one");
        whiteboard(ub, null, "Part two");
        FilesFragment files = openFilesTab(ub);
        // Selecting all puts each tile into selection mode, and each tile's checkbox becomes
        // visible.
        chooseOption(files, R.string.Select_All_Files);
        // On a phone the two tiles lie side by side: neither covers the other or its checkbox.
        layout(files.getActivity().getWindow().getDecorView());
        View one = row(files.getView(), "Part one").itemView;
        View two = row(files.getView(), "Part two").itemView;
        assertEquals(View.VISIBLE, one.findViewById(R.id.checkbox).getVisibility());
        assertEquals(View.VISIBLE, two.findViewById(R.id.checkbox).getVisibility());
        // Rect.intersects needs a strict overlap. Tiles spanning x 0 to 540 and 540 to 1080 only
        // touch, so the test still passes when the tiles sit edge to edge.
        assertFalse(android.graphics.Rect.intersects(new android.graphics.Rect(one.getLeft(), one.getTop(), one.getRight(), one.getBottom()),
                new android.graphics.Rect(two.getLeft(), two.getTop(), two.getRight(), two.getBottom())));
        // btn_file_group merges the selected files under the name typed into "merge_file_dlg". Two
        // one-page whiteboards become one file of two pages, and the top level then holds only
        // that file.
        files.getView().findViewById(R.id.btn_file_group).performClick();
        confirm(files, "merge_file_dlg", "Whole");

        BinderFileFolderInteractorImpl model = fileModel(ub);
        List<BinderFile> left = serverFiles(model, null);
        assertEquals(1, left.size());
        assertEquals("Whole", left.get(0).getName());
        assertEquals(2, left.get(0).getPageCount());

        // Selects all again after the merge so that rotation acts on the merged file. Every stored
        // page of that file must then report a rotation of 90.
        layout(files.getActivity().getWindow().getDecorView());
        chooseOption(files, R.string.Select_All_Files);
        files.getView().findViewById(R.id.btn_file_rotate).performClick();
        ShadowLooper.idleMainLooper();
        for (com.belrazo.binder.model.entity.BinderPage page : serverFiles(model, null).get(0).getPages()) {
            assertEquals(90L, page.getRotation());
        }
        // Opened, the file shows its pages as tiles in a row, each page's number on its picture.
        layout(files.getActivity().getWindow().getDecorView());
        // Tapping "Whole" fills recycler_pages with one child per page: two children for the two
        // merged pages.
        row(files.getView(), "Whole").itemView.performClick();
        layout(files.getActivity().getWindow().getDecorView());
        RecyclerView pages = (RecyclerView) files.getView().findViewById(R.id.recycler_pages);
        assertEquals(2, pages.getChildCount());
        for (int i = 0; i < 2; i++) {
            View thumb = pages.getChildAt(i).findViewById(R.id.iv_thumbnail);
            android.widget.TextView number = (android.widget.TextView) pages.getChildAt(i).findViewById(R.id.tv_page_info);
            // Page numbers are one-based, so child 0 shows "1" and child 1 shows "2". Each
            // number's top and bottom must lie within its thumbnail's bounds.
            assertEquals(String.valueOf(i + 1), number.getText().toString());
            assertTrue(number.getTop() >= thumb.getTop() && number.getBottom() <= thumb.getBottom());
        }
        // Equal tops for both page tiles mean they sit in one row.
        assertEquals(pages.getChildAt(0).getTop(), pages.getChildAt(1).getTop());
    }

    @Test
    public void shareAFolderCopiesItsPublicLink() {
        UserBinder ub = signUpWithBinder("Plans");
        BinderFileFolderInteractorImpl model = fileModel(ub);
        await((Interactor.Callback<BinderFolder> cb) -> model.createFolder("Shared", null, cb));
        FilesFragment files = openFilesTab(ub);
        row(files.getView(), "Shared").itemView.findViewById(R.id.iv_info).performClick();
        // Share opens a second list dialog, and its Copy item puts a link on the clipboard. The
        // link must start with the app's domain URL.
        chooseInLatestDialog(R.string.Share);
        chooseInLatestDialog(R.string.Copy);

        android.content.ClipboardManager clip = (android.content.ClipboardManager)
                ApplicationDelegate.getContext().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        String link = clip.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link, link.startsWith(ApplicationDelegate.getInstance().getDomainUrl()));
    }

    @Test
    public void copyAddressFromALocationFilesMenuPutsTheAddressOnTheClipboard() {
        UserBinder ub = signUpWithBinder("Plans");
        BinderObject binder = new BinderObject();
        binder.setObjectId(ub.getBinderId());
        FileImportInteractorImpl importer = new FileImportInteractorImpl();
        importer.init(binder);
        java.util.Map<String, String> tags = new java.util.HashMap<>();
        // The geo_location tag holds a JSON object. The copy_address item must copy exactly the
        // value under its "address" key.
        tags.put("geo_location", "{\"address\":\"1 Harbour Road\"}");
        // Creates a location file named "Office", sized 400 by 300, with the tag map. The other
        // arguments are passed as null.
        await((Interactor.Callback<BinderFile> cb) -> importer.createLocationFile(null, null, "Office", 400, 300, null, tags, cb));
        FilesFragment files = openFilesTab(ub);
        row(files.getView(), "Office").itemView.findViewById(R.id.iv_info).performClick();
        chooseInLatestDialog(R.string.copy_address);

        android.content.ClipboardManager clip = (android.content.ClipboardManager)
                ApplicationDelegate.getContext().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertTrue(clip.hasPrimaryClip());
        assertEquals("1 Harbour Road", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void addAToDoFromAFileAttachesTheFile() {
        UserBinder ub = signUpWithBinder("Plans");
        BinderFile budget = whiteboard(ub, null, "Budget");
        FilesFragment files = openFilesTab(ub);
        row(files.getView(), "Budget").itemView.findViewById(R.id.iv_info).performClick();
        chooseInLatestDialog(R.string.Add_a_To_Do);
        // The to-do's name is typed into "create_todo_dlg". A fresh to-do interactor then checks
        // that exactly one to-do exists, with this name and one reference, and that the latest
        // toast reads the New_To_Do_added string.
        confirm(files, "create_todo_dlg", "Check the budget");

        BinderObject binder = new BinderObject();
        binder.setObjectId(ub.getBinderId());
        com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl todos =
                new com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl();
        todos.init(binder, null);
        List<com.belrazo.binder.model.entity.BinderTodo> all =
                TestSupport.<List<com.belrazo.binder.model.entity.BinderTodo>>await(todos::retrieveAllTodoList);
        assertEquals(1, all.size());
        assertEquals("Check the budget", all.get(0).getName());
        assertEquals(1, all.get(0).getReferences().size());
        assertEquals(ShadowToast.getTextOfLatestToast(), ApplicationDelegate.getString(R.string.New_To_Do_added));
    }

    @Test
    public void downloadAFileHandsItsUrlToTheDownloadManager() throws Exception {
        UserBinder ub = signUpWithBinder("Plans");
        // A temporary file of three bytes is imported as a 640 by 480 image named "Beach.jpg".
        java.io.File photo = java.io.File.createTempFile("beach", ".jpg");
        java.nio.file.Files.write(photo.toPath(), new byte[]{1, 2, 3});
        BinderObject binder = new BinderObject();
        binder.setObjectId(ub.getBinderId());
        FileImportInteractorImpl importer = new FileImportInteractorImpl();
        importer.init(binder);
        await((Interactor.Callback<BinderFile> cb) -> importer.createImageFile(null, photo.getPath(), "Beach.jpg", 640, 480, null, null, cb));
        FilesFragment files = openFilesTab(ub);
        // Grants the storage write permission on the shadow application before the Download item
        // is chosen.
        shadowOf((android.app.Application) ApplicationDelegate.getContext().getApplicationContext())
                .grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row(files.getView(), "Beach.jpg").itemView.findViewById(R.id.iv_info).performClick();
        chooseInLatestDialog(R.string.Download);

        android.app.DownloadManager dm = (android.app.DownloadManager)
                ApplicationDelegate.getContext().getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        org.robolectric.shadows.ShadowDownloadManager sdm = shadowOf(dm);
        // Exactly one request must have been enqueued. The next line reads it at index 0, or at
        // index 1 if that lookup returns null.
        assertEquals(1, sdm.getRequestCount());
        android.app.DownloadManager.Request request = sdm.getRequest(0) != null ? sdm.getRequest(0) : sdm.getRequest(1);
        String uri = shadowOf(request).getUri().toString();
        // The request's URI must begin with the domain URL followed by "/board/" and the binder
        // id, and it must carry a "t" parameter.
        assertTrue(uri, uri.startsWith(ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + ub.getBinderId()));
        assertTrue(uri, uri.contains("&t="));
    }

    /**
     * Searches depth first, in pre-order, including root itself, and returns the first view of the
     * type, or null if none exists. Tests use it to reach the GridView or ViewPager inside
     * add_page_container without knowing their ids.
     */
    public static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                V v = find(g.getChildAt(i), type);
                if (v != null) return v;
            }
        }
        return null;
    }

    @Test
    public void copyAFileToAnotherBinderThroughTheChoosers() {
        UserBinder ub = signUpWithBinder("Plans");
        whiteboard(ub, null, "Budget");
        // A second binder, "Archive", is created under the same account as the copy target.
        UserBinder archive = await((Interactor.Callback<UserBinder> cb) -> new UserBindersInteractorImpl().createBinder("Archive", cb));
        FilesFragment files = openFilesTab(ub);
        row(files.getView(), "Budget").itemView.findViewById(R.id.iv_info).performClick();
        chooseInLatestDialog(R.string.Copy_to);

        // Robolectric records the started intent but does not start the activity. The chooser is
        // therefore built by hand from the captured intent after its fragment class is checked.
        Intent chooser = shadowOf(files.getActivity()).getNextStartedActivity();
        assertEquals(com.belrazo.binder.ui.chooser.binder.SelectBinderFragment.class.getName(),
                chooser.getStringExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_CLAZZ));
        MXStackActivity stack = Robolectric.buildActivity(MXStackActivity.class, chooser).setup().visible().get();
        ShadowLooper.idleMainLooper();
        layout(stack.getWindow().getDecorView());
        android.widget.ListView binders = (android.widget.ListView) stack.findViewById(android.R.id.list);
        int at = -1;
        // Skips adapter items that are not UserBinder entries. The last one named "Archive" wins,
        // and -1 remains if there is none.
        for (int i = 0; i < binders.getAdapter().getCount(); i++) {
            Object item = binders.getAdapter().getItem(i);
            if (item instanceof UserBinder && "Archive".equals(((UserBinder) item).getName())) at = i;
        }
        assertTrue(at >= 0);
        // performItemClick with a freshly inflated item view calls the list's item click listener
        // for that position directly.
        binders.performItemClick(binders.getAdapter().getView(at, null, binders), at, binders.getAdapter().getItemId(at));
        ShadowLooper.idleMainLooper();
        layout(stack.getWindow().getDecorView());
        // btn_action confirms the copy. "Archive" then holds one file named "Budget", and the
        // source binder still holds its one file, so the file was copied, not moved.
        stack.findViewById(R.id.btn_action).performClick();
        ShadowLooper.idleMainLooper();

        List<BinderFile> copied = serverFiles(fileModel(archive), null);
        assertEquals(1, copied.size());
        assertEquals("Budget", copied.get(0).getName());
        assertEquals(1, serverFiles(fileModel(ub), null).size());
    }

    @Test
    public void addContentShowsTheImportGridAndAnEntryHandsTheRequestOn() {
        UserBinder ub = signUpWithBinder("Plans");
        FilesFragment files = openFilesTab(ub);
        // The Add_File option shows add_page_container with a grid of import entries, identified
        // by the FileImportPresenter id constants. Tapping the note entry hides the panel.
        chooseOption(files, R.string.Add_File);
        layout(files.getActivity().getWindow().getDecorView());
        View panel = files.getView().findViewById(R.id.add_page_container);
        assertEquals(View.VISIBLE, panel.getVisibility());
        android.widget.GridView grid = find(panel, android.widget.GridView.class);
        assertNotNull(grid);
        int note = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItemId(i) == com.belrazo.binder.ui.importer.FileImportPresenter.ENTRY_ID_NOTE) note = i;
        }
        assertTrue(note >= 0);
        grid.performItemClick(grid.getAdapter().getView(note, null, grid), note, grid.getAdapter().getItemId(note));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void aFingerOnBinderOnTheAddPanelsSecondPageOpensTheBinderChooser() {
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(signUpWithBinder("Plans"));
        // Starts the real binder screen: Navigator is called from a plain activity, and the intent
        // it started is then used to build BinderActivity.
        android.app.Activity home = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.belrazo.binder.ui.common.Navigator.navigateToChat(home, vo);
        android.support.v4.app.FragmentActivity binderScreen = Robolectric.buildActivity(com.belrazo.binder.ui.conversation.BinderActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().visible().get();
        ShadowLooper.idleMainLooper();
        // btn_files selects the Files tab. One second of virtual time lets the tab switch settle.
        binderScreen.findViewById(R.id.btn_files).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // the tab pager scrolls to Files as the screen is drawn
        binderScreen.getWindow().getDecorView().draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888)));
        // Here the Files fragment is a child of BinderFragment, so it is found through
        // BinderFragment's child fragment manager rather than the activity's.
        FilesFragment files = (FilesFragment) binderScreen.getSupportFragmentManager().findFragmentByTag(
                com.belrazo.binder.ui.conversation.BinderFragment.TAG).getChildFragmentManager().findFragmentByTag("files_fragment");
        chooseOption(files, R.string.Add_File);
        View decor = files.getActivity().getWindow().getDecorView();
        // Jumps the add panel's pager to its second page without a smooth scroll, and lays out so
        // that page's grid has children.
        android.support.v4.view.ViewPager pager = find(files.getView().findViewById(R.id.add_page_container), android.support.v4.view.ViewPager.class);
        pager.setCurrentItem(1, false);
        layout(decor);
        android.widget.TextView binder = null;
        // Each pager child is taken as a GridView. The page whose first item has the binder entry
        // id supplies the label of its first cell. If no page matches, binder stays null and the
        // next lines fail with a NullPointerException.
        for (int i = 0; i < pager.getChildCount(); i++) {
            android.widget.GridView page = (android.widget.GridView) pager.getChildAt(i);
            if (page.getItemIdAtPosition(0) == com.belrazo.binder.ui.importer.FileImportPresenter.ENTRY_ID_BINDER_PAGE) binder = (android.widget.TextView) page.getChildAt(0).findViewById(R.id.ItemText);
        }
        // a finger on the word, under the icon
        int[] at = new int[2];
        binder.getLocationInWindow(at);
        // Window coordinates match what the decor view dispatches. y adds the text's top padding,
        // which includes an icon drawn above it, and half a line. With the view at y 1200, padding
        // 96 and line height 48, the touch lands at y 1320, on the word.
        float x = at[0] + binder.getWidth() / 2f, y = at[1] + binder.getTotalPaddingTop() + binder.getLineHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // The chooser opened from the add panel must be the same SelectBinderFragment used by Copy
        // to.
        Intent chooser = shadowOf(files.getActivity()).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(com.belrazo.binder.ui.chooser.binder.SelectBinderFragment.class.getName(),
                chooser.getStringExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_CLAZZ));
    }

    @Test
    public void tappingAFileOpensThePageViewer() {
        UserBinder ub = signUpWithBinder("Plans");
        whiteboard(ub, null, "Budget");
        FilesFragment files = openFilesTab(ub);
        // A plain tap on a file row must start PagerActivity, checked through the component of the
        // next started intent.
        row(files.getView(), "Budget").itemView.performClick();
        ShadowLooper.idleMainLooper();

        Intent viewer = shadowOf(files.getActivity()).getNextStartedActivity();
        assertNotNull(viewer);
        assertEquals(com.belrazo.binder.ui.pageview.PagerActivity.class.getName(), viewer.getComponent().getClassName());
    }

    /** Hears the chooser's answer on the app's bus. */
    public static class Heard {
        /**
         * Keeps the events in arrival order. The tests expect exactly one.
         */
        final List<com.belrazo.binder.ui.eventbus.ActionEvent> events = new ArrayList<>();

        /**
         * Otto calls this for each ActionEvent posted while the object is registered.
         */
        @com.squareup.otto.Subscribe
        public void on(com.belrazo.binder.ui.eventbus.ActionEvent e) {
            events.add(e);
        }
    }

    @Test
    public void pickFilesFromABinderPostsTheSelection() {
        UserBinder ub = signUpWithBinder("Plans");
        whiteboard(ub, null, "Budget");
        whiteboard(ub, null, "Minutes");
        Bundle args = new Bundle();
        args.putString("binder_id", ub.getBinderId());
        // The chooser's arguments name the binder and an action id. The event posted back must
        // carry the same id, 113.
        args.putInt("action_id", 113);
        Intent intent = new Intent(ApplicationDelegate.getContext(), MXStackActivity.class);
        intent.putExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_CLAZZ,
                com.belrazo.binder.ui.chooser.file.SelectFilesFragment.class.getName());
        intent.putExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_ARGS, args);
        MXStackActivity stack = Robolectric.buildActivity(MXStackActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        layout(stack.getWindow().getDecorView());

        RecyclerView list = (RecyclerView) stack.findViewById(R.id.recyclerView);
        com.belrazo.binder.ui.chooser.file.SelectFilesAdapter adapter =
                (com.belrazo.binder.ui.chooser.file.SelectFilesAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            DecoratedFile item = adapter.getItem(i);
            if (!item.isSection() && "Minutes".equals(item.getName())) {
                // Scrolls each match into view and lays out again, because holders exist only for
                // rows on screen. The assertion message gives the position, the count and the list
                // height to explain a null holder.
                list.scrollToPosition(i);
                layout(stack.getWindow().getDecorView());
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                assertNotNull("row " + i + " of " + adapter.getItemCount() + " in " + list.getHeight() + "px", holder);
                holder.itemView.performClick();
            }
        }
        Heard heard = new Heard();
        // Registered only around the confirming click and unregistered in finally, so a failing
        // click does not leave this listener on the shared bus for later tests.
        com.belrazo.binder.ui.eventbus.BusProvider.getInstance().register(heard);
        try {
            stack.findViewById(R.id.btn_right_text).performClick();
            ShadowLooper.idleMainLooper();
        } finally {
            com.belrazo.binder.ui.eventbus.BusProvider.getInstance().unregister(heard);
        }
        assertEquals(1, heard.events.size());
        assertEquals(113, heard.events.get(0).getId());
        // The event's source is the picked list of DecoratedFile. Only "Minutes" was tapped, so
        // the list holds that one entry.
        List<DecoratedFile> picked = (List<DecoratedFile>) heard.events.get(0).getSource();
        assertEquals(1, picked.size());
        assertEquals("Minutes", picked.get(0).getName());
    }

    @Test
    public void repositoriesTapOnCameraSwitchesItOffAndTheAddGridDropsIt() {
        FilesFragment files = openFilesTab(signUpWithBinder("Plans"));
        chooseOption(files, R.string.Add_File);
        android.widget.GridView grid = find(files.getView().findViewById(R.id.add_page_container), android.widget.GridView.class);
        int camera = com.belrazo.binder.ui.importer.FileImportPresenter.ENTRY_ID_CAMERA;
        // gridIds holds boxed Long values, so the id is cast to long first. An int would box to
        // Integer and never equal any element.
        assertTrue(gridIds(grid).contains((long) camera));
        Intent intent = new Intent(ApplicationDelegate.getContext(), MXStackActivity.class);
        intent.putExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_CLAZZ,
                com.belrazo.binder.ui.importer.RepositoriesFragment.class.getName());
        // RepositoriesFragment is hosted in its own stack while the Files tab stays open, so the
        // later check sees whether its change reaches the existing tab.
        MXStackActivity stack = Robolectric.buildActivity(MXStackActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        layout(stack.getWindow().getDecorView());
        android.widget.ListView list = (android.widget.ListView) stack.findViewById(android.R.id.list);
        int at = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((com.belrazo.binder.ui.vo.FileImportEntry) list.getAdapter().getItem(i)).getId() == camera) at = i;
        }
        // ListView children cover only the visible rows, so the child index is the adapter
        // position minus the first visible position. For example, position 3 with first visible 1
        // gives child 2.
        View row = list.getChildAt(at - list.getFirstVisiblePosition());
        assertTrue(((android.widget.Checkable) row.findViewById(R.id.switch_app_state)).isChecked());
        // a finger on the row's name: the list, not the switch, takes the tap
        float x = row.getLeft() + row.getWidth() / 3f, y = row.getTop() + row.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // btn_right_text saves the changed sources. The Files tab's grid, laid out anew, must then
        // drop the camera entry and keep the note entry.
        stack.findViewById(R.id.btn_right_text).performClick();
        ShadowLooper.idleMainLooper();
        // the add panel's pages are made anew from the saved sources
        layout(files.getActivity().getWindow().getDecorView());
        grid = find(files.getView().findViewById(R.id.add_page_container), android.widget.GridView.class);
        assertFalse(gridIds(grid).contains((long) camera));
        assertTrue(gridIds(grid).contains((long) com.belrazo.binder.ui.importer.FileImportPresenter.ENTRY_ID_NOTE));
    }

    /**
     * Collects the item ids in adapter order, boxed as Long.
     */
    static List<Long> gridIds(android.widget.GridView grid) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) ids.add(grid.getAdapter().getItemId(i));
        return ids;
    }

    @Test
    public void importFromLocalStoragePostsThePickedPaths() throws Exception {
        signUpWithBinder("Plans");
        // The file is written into the root of the external storage directory, which the explorer
        // lists. Its content is four fixed bytes.
        java.io.File storage = android.os.Environment.getExternalStorageDirectory();
        storage.mkdirs();
        java.io.File report = new java.io.File(storage, "report.pdf");
        java.nio.file.Files.write(report.toPath(), new byte[]{37, 80, 68, 70});
        Bundle args = new Bundle();
        args.putString("REQUEST_FROM", "FILES");
        Intent intent = new Intent(ApplicationDelegate.getContext(), MXStackActivity.class);
        intent.putExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_CLAZZ,
                com.belrazo.binder.ui.chooser.local.LocalFileExplorerFragment.class.getName());
        intent.putExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_ARGS, args);
        MXStackActivity stack = Robolectric.buildActivity(MXStackActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        layout(stack.getWindow().getDecorView());
        // Takes the first fragment in the stack as the explorer and finds its ListView with
        // find(), since it is looked up by type, not by id.
        android.widget.ListView list = find(stack.getSupportFragmentManager().getFragments().get(0).getView(),
                android.widget.ListView.class);
        int at = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Entries are matched by FileItem.filePath against the written file's path. at stays
            // -1 if the file is not listed.
            if (((net.filebrowser.core.FileItem) list.getAdapter().getItem(i)).filePath.equals(report.getPath())) at = i;
        }
        assertTrue(at >= 0);
        list.performItemClick(list.getAdapter().getView(at, null, list), at, list.getAdapter().getItemId(at));
        Heard heard = new Heard();
        com.belrazo.binder.ui.eventbus.BusProvider.getInstance().register(heard);
        try {
            stack.findViewById(R.id.btn_right_text).performClick();
            ShadowLooper.idleMainLooper();
        } finally {
            com.belrazo.binder.ui.eventbus.BusProvider.getInstance().unregister(heard);
        }
        // One event is expected: its id is 123, its tag is a list holding just the picked path,
        // and its arguments carry "REQUEST_FROM" back unchanged as "FILES".
        assertEquals(1, heard.events.size());
        assertEquals(123, heard.events.get(0).getId());
        assertEquals(java.util.Arrays.asList(report.getPath()), heard.events.get(0).getTag());
        assertEquals("FILES", heard.events.get(0).getArguments().getString("REQUEST_FROM"));
    }
}
