/*
 * Shows one binder's pages and files in a pager and connects the action panel, thumbnail strip,
 * comments pane, dialogs and screen-clip recording around it to a presenter. Taps from the panel,
 * thumbnails, menus and dialogs become presenter calls (rename, copy, delete, share, rotate,
 * to-do, download) or open other screens. Results come back through callbacks such as the copy,
 * share and download-URL methods. Dialogs carry their target as a wrapped VO in their extras, and
 * onClickPositive tells them apart by tag. The presenter is created in onCreate, gets the view in
 * onViewCreated and is torn down in onDestroy; clipClient exists only once a recording has
 * started.
 */
package com.belrazo.binder.ui.pageview;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.binder.ui.clip.BelrazoClipClient;
import com.belrazo.binder.ui.clip.BelrazoClipClientImpl;
import com.belrazo.binder.ui.clip.BelrazoClipClientImplForL;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolsFragment;
import com.belrazo.binder.ui.pageview.comment.CommentsFragment;
import com.belrazo.binder.ui.pageview.preview.SaveClipFragment;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.ImageResizer;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.binder.ui.widget.CountDownWatcher;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.action.sheet.ActionSheet;
import net.londatiga.android.ActionItem;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A fragment displays a pager view of Binder pages/files.
 */
public class PagerFragmentImpl extends AbsPagerFragment implements BelrazoClipClient.OnRecordListener,
        AlertDialogFragment.ViewDelegate, ActionPanelCallback, OnActionPanelListener, PagerView,
        CommentsFragment.OnCommentsListener, AdapterView.OnItemClickListener {
    public static final String TAG = "PageView";
    private static final Logger logger = LoggerFactory.getLogger(PagerFragmentImpl.class);
    /**
     * Request code passed to WEditorFragment.editWebNote and matched in onActivityResult, where
     * the page is unlocked and the edited note is applied.
     */
    public static final int REQUEST_CODE_CHOOSE_WEB_NOTE = 102;

    /**
     * Inflated from a ViewStub in onViewCreated and null before then; some methods check it for
     * null, while the annotation, undo/redo and hideCommentsView paths need it to be set already.
     */
    private PageDetailActionPanel actionPanel;
    private CommentsFragment commentsFragment;
    /**
     * Container of the comments child fragment; its visibility alone records whether the comments
     * pane is open.
     */
    private View commentsHolder;

    /**
     * Created in onCreate and cleared in onDestroy, so late callbacks check it for null. It is
     * also cast to PageElementsDataProvider for sharing, saving and downloads, so the
     * implementation in use must implement that interface.
     */
    private PagerPresenter presenter;
    private ThumbnailsAdapter thumbnailsAdapter;
    /**
     * Null until the first recording starts; each start replaces it with a new client, and
     * onDestroy drops it.
     */
    private BelrazoClipClient clipClient;
    /**
     * Decides which clip client implementation toggleRecording builds.
     */
    private boolean isLollipop = false; // if Android 5.0 and higher

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_page_view;
    }

    /**
     * The API level is read once here because it cannot change while the process runs. The
     * presenter is bound to mBinder, which comes from the base class and must be ready once
     * super.onCreate returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 21) {
            isLollipop = true;
        } else {
            isLollipop = false;
        }

        presenter = new PagerPresenterImpl();
        presenter.initialize(mBinder);
    }

    /**
     * Sets up the comments child fragment, inflates and configures the action panel, attaches the
     * thumbnail strip to the current pager position, and then hands the view to the presenter.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        commentsHolder = view.findViewById(R.id.layout_comments_holder);

        // On a fresh start the comments fragment is created and added with the binder id. After
        // recreation the existing instance is found in the retained child manager, so no second
        // copy is stacked in the same container.
        if (savedInstanceState == null) {
            commentsFragment = new CommentsFragment();
            Bundle args = new Bundle();
            if (mBinder != null) {
                args.putString("binderId", mBinder.getObjectId());
            }
            FragmentUtil.addFragmentById(super.getRetainedChildFragmentManager(), commentsFragment,
                    args, R.id.layout_comments_holder);
        } else {
            commentsFragment = (CommentsFragment) FragmentUtil.findFragmentById(
                    super.getRetainedChildFragmentManager(), R.id.layout_comments_holder);
        }
        // Set in both branches so that a restored comments fragment calls back into this fragment
        // instance.
        commentsFragment.setOnCommentsListener(this);

        // Init action panel
        final ViewStub stub = (ViewStub) view.findViewById(R.id.MX_ActionPanel_Stub);
        // A ViewStub can be inflated only once and leaves the view hierarchy afterwards, so the
        // panel is reached through the inflated root.
        stub.setLayoutResource(R.layout.page_detail_action_panel);
        final View actionPanelRoot = stub.inflate();
        final PageDetailActionPanel actionPanel = (PageDetailActionPanel) actionPanelRoot
                .findViewById(R.id.MX_PageDetail_ActionPanel);

        // Without write permission the annotation, recording and comments buttons start hidden.
        // With it, only the record button is decided here, and it is hidden when clips are forced
        // invisible. checkButtons later recomputes these buttons for each page.
        if (!hasWritePermission()) {
            actionPanel.showPageAnnotationButton(false, false);
            actionPanel.showPageRecButton(false);
            actionPanel.showPageCommentsButton(false);
        } else {
            actionPanel.showPageRecButton(!MXUICustomizer.isClipForceInvisible());
        }

        this.actionPanel = actionPanel;

        this.actionPanel.setOnActionPanelEventListener(this);
        this.actionPanel.setCallback(this);

        // default value
        this.actionPanel.setDefaultPenSize(4);
        // Default colors are picked by index into AnnotationDataMgr.COLORS, so that array must
        // hold at least seven entries.
        this.actionPanel.setDefaultPenColor(AnnotationDataMgr.COLORS[3]);
        this.actionPanel.setDefaultHighlightSize(9);
        this.actionPanel.setDefaultHighlightColor(AnnotationDataMgr.COLORS[6]);
        this.actionPanel.setDefaultArrowSize(9);
        this.actionPanel.setDefaultArrowColor(AnnotationDataMgr.COLORS[6]);

        // The thumbnail strip uses the same positions as the pager. A tap reaches onItemClick,
        // which moves the pager, and onPageSelected moves the checked thumbnail to match.
        HListView pageThumbListView = this.actionPanel.getPageThumbListView();
        thumbnailsAdapter = new ThumbnailsAdapter(getActivity());
        pageThumbListView.setAdapter(thumbnailsAdapter);
        pageThumbListView.setOnItemClickListener(this);

        // -1 means the base class has no current item yet, so no thumbnail is checked or scrolled
        // to.
        int currentItem = super.getCurrentItem();
        if (currentItem != -1) {
            pageThumbListView.setItemChecked(currentItem, true);
            pageThumbListView.setSelection(currentItem);
        }

        if (presenter != null) {
            presenter.onViewCreate(this);
        }

        // An action sheet shown before a configuration change is found again by the tag it was
        // shown with and asked to refresh for the new layout.
        Fragment actionSheetFragment = getFragmentManager().findFragmentByTag("action_sheet");
        if (actionSheetFragment instanceof ActionSheet) {
            ((ActionSheet) actionSheetFragment).refreshUi();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        // The presenter is detached from the view before the base class destroys the views.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        // After cleanup the reference is dropped, so later callbacks see null and return early.
        // The share helper is a process-wide singleton, so its state from this screen is cleared
        // as well.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        PageFeedShareHelper.getInstance().cleanup();
        clipClient = null;

        super.onDestroy();
    }

    /**
     * Each granted request retries the action that asked for it: recording through
     * toggleRecording(true), or downloadPage. A denial, or an empty result array from an
     * interrupted request, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {

        switch (requestCode) {
        case AppDefs.REQUEST_CODE_RECORD_AUDIO_PERMISSION:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // All good!
                toggleRecording(true);
            }
            break;

        case AppDefs.REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION_IN_PAGE_VIEW:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // All good!
                downloadPage();
            }
            break;
        default:
            break;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the web-note editor result is handled. The page is unlocked whether the editor
        // returned OK or was cancelled, because openWebEditor locked it before launching.
        switch (requestCode) {
        case REQUEST_CODE_CHOOSE_WEB_NOTE:
            if (presenter != null) {
                // The page is rebuilt from the VO's two ids only. With no data, or with no page VO
                // in it, lockWebEditor receives null.
                BinderPage page = null;
                if (data != null) {
                    Object voObj = Parcels.unwrap(data.getParcelableExtra("entity"));
                    if (voObj instanceof BinderPageVO) {
                        page = new BinderPage();
                        page.setId(((BinderPageVO) voObj).getItemId());
                        page.setObjectId(((BinderPageVO) voObj).getObjectId());
                    }
                }
                presenter.lockWebEditor(page, false);

                // The edit is applied only for an OK result that carries the update action and a
                // data URI; the presenter receives the file path taken from that URI.
                if (resultCode == Activity.RESULT_OK) {
                    String action = data.getAction();
                    if ("com.belrazo.action.UPDATE_WEB_NOTE".equals(action)) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            presenter.updateWebNote(page, uri.getPath());
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Pages show their own comment count and files show zero. Any other entity, including null,
     * leaves the shown count unchanged.
     */
    @Override
    public void onCommentCountChanged() {
        EntityBase page = getCurrentPage();
        if (page instanceof BinderPage) {
            BinderPage currentPage = (BinderPage) page;
            setCommentsCount(currentPage.getCommentCount());
        } else if (page instanceof BinderFile) {
            setCommentsCount(0);
        }
    }

    /**
     * An empty pager closes the whole screen through the same path as the close button.
     */
    @Override
    public void notifyPagerEmpty() {
        onPageCloseClick(null);
    }

    /**
     * The presenter gets the first chance to handle the share. Only when it returns false does the
     * fragment reset the shared helper, configure it with the presenter, activity and page, and
     * open the share options itself.
     */
    @Override
    public void onPagePublicViewUrlRequestSuccess(BinderPage page, String url, String thumbUrl,
            String secondaryUrl) {
        if (presenter != null && !presenter.handleShareResource(url, thumbUrl, secondaryUrl)) {
            PageFeedShareHelper.getInstance().cleanup();
            PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) presenter);
            PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
            PageFeedShareHelper.getInstance().setSource(page);

            // The page counts as annotated when the presenter lists at least one page element for
            // it.
            boolean hasAnnotation = ((PageElementsDataProvider) presenter)
                    .getPageElements(page).size() > 0;

            PageFeedShareHelper.getInstance().showShareOptions(true, hasAnnotation, url, 1);
        }
    }

    @Override
    public void onPagePublicViewUrlRequestFailed(int errCode, String errMsg) {
        if (presenter != null && !presenter.handleShareResourceFailed(errCode, errMsg)) {
        }

    }

    /**
     * Same flow as for a page, except that BinderFileUtil decides whether the file has annotations
     * and a different final argument goes to the helper.
     */
    @Override
    public void onResourcePublicViewUrlRequestSuccess(BinderFile file, String url, String thumbUrl,
            String secondaryUrl) {
        if (presenter != null && !presenter.handleShareResource(url, thumbUrl, secondaryUrl)) {
            PageFeedShareHelper.getInstance().cleanup();
            PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) presenter);
            PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
            PageFeedShareHelper.getInstance().setSource(file);

            boolean hasAnnotation = BinderFileUtil.hasAnnotations(
                    (PageElementsDataProvider) presenter, file);
            PageFeedShareHelper.getInstance().showShareOptions(true, hasAnnotation, url, 3);
        }
    }

    /**
     * The "not ready for sharing" toast appears only when the presenter did not handle the failure
     * itself.
     */
    @Override
    public void onResourcePublicViewUrlRequestFailed(int errCode, String errMsg) {
        if (presenter != null && !presenter.handleShareResourceFailed(errCode, errMsg)) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(),
                    R.string.Resource_are_not_ready_for_sharing_Please_try_again);
        }
    }

    /**
     * Only the page's two ids are stored in the dialog extras as a wrapped VO, so onClickPositive
     * can rebuild the page even after the dialog fragment is recreated. The tag "rotate_page_dlg"
     * is how that method recognizes this dialog.
     */
    @Override
    public void showRotatePageConfirm(BinderPage page) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.Rotate_Page_Warning);
        builder.setPositiveButton(android.R.string.ok, this);
        builder.setNegativeButton(R.string.Cancel);

        Bundle args = new Bundle();
        BinderPageVO vo = new BinderPageVO();
        vo.setItemId(page.getId());
        vo.setObjectId(page.getObjectId());
        args.putParcelable("entity", Parcels.wrap(vo));
        builder.setExtras(args);
        super.showDialog(builder.create(), "rotate_page_dlg");
    }

    @Override
    public void refreshTitle() {
        updateTitle(getCurrentPage());
    }

    @Override
    public void onBinderTodoRequestSuccess() {
        UIDevice.showLongToast(getActivity(), R.string.New_To_Do_added);
    }

    @Override
    public void onBinderTodoRequestFailed(int resultCode, String resultMsg) {
    }

    @Override
    public void onBinderPageCopyRequestSuccess() {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
    }

    @Override
    public void onBinderPageCopyRequestFailed(int resultCode, String resultMsg) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_copy);
    }

    @Override
    public void onBinderFileCopyRequestSuccess() {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
    }

    @Override
    public void onBinderFileCopyRequestFailed(int resultCode, String resultMsg) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_copy);
    }

    /**
     * The page is locked before the editor opens and unlocked in onActivityResult. The editor
     * receives the request code, the current page's name, the note JSON and the page ids.
     */
    @Override
    public void openWebEditor(BinderPage page, String json) {
        if (presenter != null) {
            presenter.lockWebEditor(page, true);
        }
        BinderPageVO vo = new BinderPageVO();
        vo.setItemId(page.getId());
        vo.setObjectId(page.getObjectId());
        WEditorFragment.editWebNote(getActivity(), this, REQUEST_CODE_CHOOSE_WEB_NOTE,
                BinderPageUtil.getPageName(getCurrentPage()), json, vo);
    }

    /**
     * Handles the confirm button by dialog tag. Each branch rebuilds a minimal entity that holds
     * only the item id and object id from the VO in the dialog arguments, and those ids are all
     * the presenter call receives.
     */
    @Override
    public void onClickPositive(AlertDialogFragment dlg) {
        String tag = dlg.getTag();
        if ("rotate_page_dlg".equals(tag)) {
            Bundle args = dlg.getArguments();
            if (args != null) {
                Object voObj = Parcels.unwrap(args.getParcelable("entity"));
                if (voObj instanceof BinderPageVO) {
                    BinderPage page = new BinderPage();
                    page.setId(((BinderPageVO) voObj).getItemId());
                    page.setObjectId(((BinderPageVO) voObj).getObjectId());
                    if (presenter != null) {
                        presenter.rotatePageConfirmed(page);
                    }
                }
            }
            return;
        } else if ("rename_dlg".equals(tag)) {
            // The keyboard is hidden before the name is read so it does not stay up after the
            // dialog closes. An empty name ends the rename without changes.
            EditText etName = (EditText) dlg.getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), etName);
            String newName = etName.getText().toString();
            if (TextUtils.isEmpty(newName)) {
                return;
            }
            Bundle args = dlg.getArguments();
            if (args != null) {
                Object voObj = Parcels.unwrap(args.getParcelable("entity"));
                // The VO type decides the target. showRenameDialog stores a file VO whenever the
                // page has a parent file, so in that case the file is renamed; only a page with no
                // file stores a page VO.
                if (voObj instanceof BinderPageVO) {
                    BinderPage page = new BinderPage();
                    page.setId(((BinderPageVO) voObj).getItemId());
                    page.setObjectId(((BinderPageVO) voObj).getObjectId());
                    if (presenter != null) {
                        presenter.renamePage(page, newName);
                    }
                } else if (voObj instanceof BinderFileVO) {
                    BinderFile file = new BinderFile();
                    file.setId(((BinderFileVO) voObj).getItemId());
                    file.setObjectId(((BinderFileVO) voObj).getObjectId());
                    if (presenter != null) {
                        presenter.renameFile(file, newName);
                    }
                }
            }
        } else if ("delete_file_dlg".equals(tag)) {
            // Only a file VO leads to deletion. When the entity has no file, showDeleteDialog sets
            // no extras and nothing is deleted.
            Bundle args = dlg.getArguments();
            if (args != null) {
                Object voObj = Parcels.unwrap(args.getParcelable("entity"));
                if (voObj instanceof BinderFileVO) {
                    BinderFile file = new BinderFile();
                    file.setId(((BinderFileVO) voObj).getItemId());
                    file.setObjectId(((BinderFileVO) voObj).getObjectId());
                    if (presenter != null) {
                        presenter.deleteFile(file);
                    }
                }
            }
        } else if ("add_to_do_dlg".equals(tag)) {
            // The typed text becomes the to-do subject, and an empty subject adds nothing. The
            // to-do is attached to whichever entity type the stored VO describes.
            EditText etName = (EditText) dlg.getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), etName);
            String subject = etName.getText().toString();
            if (TextUtils.isEmpty(subject)) {
                return;
            }
            Bundle args = dlg.getArguments();
            if (args != null) {
                Object voObj = Parcels.unwrap(args.getParcelable("entity"));
                if (voObj instanceof BinderFileVO) {
                    BinderFile file = new BinderFile();
                    file.setId(((BinderFileVO) voObj).getItemId());
                    file.setObjectId(((BinderFileVO) voObj).getObjectId());
                    if (presenter != null) {
                        presenter.createTodo(subject, file);
                    }
                } else if (voObj instanceof BinderPageVO) {
                    BinderPage page = new BinderPage();
                    page.setId(((BinderPageVO) voObj).getItemId());
                    page.setObjectId(((BinderPageVO) voObj).getObjectId());
                    if (presenter != null) {
                        presenter.createTodo(subject, page);
                    }
                }
            }
        }
    }

    /**
     * Supplies a custom body only for the rename and add-to-do dialogs: an edit-text layout
     * prefilled from the "defaultText" extra, or empty when that extra is missing. Any other tag
     * returns null so the builder's standard content is used.
     */
    @Override
    public View getView(AlertDialogFragment dlg) {
        String tag = dlg.getTag();
        if (!"rename_dlg".equals(tag) && !"add_to_do_dlg".equals(tag)) {
            return null;
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_with_edit, null);
        EditText etName = (EditText) view.findViewById(R.id.editText);
        Bundle args = dlg.getArguments();
        if (args != null) {
            String defaultText = args.getString("defaultText", "");
            etName.setText(defaultText);
        }
        return view;
    }

    /**
     * A thumbnail tap only moves the pager to that position.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.setCurrentItem(position);
    }

    /**
     * Runs on each page change. A null entity hides the comments pane, and a page reloads its
     * comments. The title and buttons then follow the new entity, and the pager's primary fragment
     * is marked primary. Last, the thumbnail strip checks and scrolls to the same position once it
     * has an adapter.
     */
    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);

        if (mPagerAdapter != null) {
            EntityBase page = mPagerAdapter.getPage(position);
            if (page == null) {
                hideCommentsView();
            }
            if (page instanceof BinderPage && commentsFragment != null) {
                commentsFragment.reload((BinderPage) page);
            }
            updateTitle(page);
            checkButtons(page);
            Fragment primaryFragment = mPagerAdapter.getPrimaryItem();
            // Casting through Object lets the instanceof check compile however the declared
            // fragment type and PageFragment are related.
            if ((Object) primaryFragment instanceof PageFragment) {
                ((PageFragment) (Object) primaryFragment).setPrimary(true);
            }
        }

        PageDetailActionPanel actionPanel = this.actionPanel;
        if (actionPanel != null) {
            HListView listView = actionPanel.getPageThumbListView();
            if (listView != null && listView.getAdapter() != null) {
                listView.setItemChecked(position, true);
                listView.setSelection(position);
            }
        }
    }

    /**
     * Files never rotate. Anything else is cast to BinderPage, so a null current page reaches
     * BinderPageUtil.canRotate as null.
     */
    @Override
    public boolean canRotatePage() {
        if (!hasWritePermission()) {
            return false;
        }
        EntityBase currentPage = getCurrentPage();
        if (currentPage instanceof BinderFile) {
            return false;
        }
        return BinderPageUtil.canRotate((BinderPage) currentPage);
    }

    @Override
    public boolean canForwardPage() {
        return true;
    }

    @Override
    public boolean canDeletePage() {
        return hasWritePermission();
    }

    /**
     * Adding needs both write permission and the branding switch; either one being off hides the
     * option.
     */
    @Override
    public boolean canAddPage() {
        return hasWritePermission() && Branding.getInstance().hasAddFile();
    }

    @Override
    public boolean canCreateToDo() {
        return hasWritePermission() && Branding.getInstance().hasTodo();
    }

    @Override
    public void showRecIndicator(boolean bShown) {

    }

    @Override
    public void onAnnotationToolsShow(boolean isShow) {
        // do nothing
    }

    /**
     * Closes the hosting activity. The button is not used, which is why notifyPagerEmpty can pass
     * null.
     */
    @Override
    public void onPageCloseClick(View button) {
        getActivity().finish();
    }

    @Override
    public void onPageCommentsClick(View button) {
        if (commentsHolder != null) {
            commentsHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Without write permission a toast explains why and nothing is recorded. Otherwise rotation is
     * locked and a four-second countdown (1000 * 4 ms, ticking every 1000 ms) runs before
     * startRecording, which may still stop to ask for RECORD_AUDIO.
     */
    @Override
    public void onPageRecordClick(View button) {
        if (!hasWritePermission()) {
            UIDevice.showLongToast(
                    getActivity(),
                    ApplicationDelegate
                            .getString(R.string.You_do_not_have_required_privileges_to_change_copy_or_share_the_binder));
            return;
        }
        AndroidUtils.lockScreenRotation(true, getActivity());
        new CountDownWatcher(getActivity(), 1000 * 4, 1000) {

            @Override
            public void onFinish() {
                startRecording();
                super.onFinish();
            }

        }.start();
    }

    @Override
    public void onPageTodoClick(View button) {

    }

    @Override
    public void onPageDeleteClick(View button) {

    }

    @Override
    public void onPageSelectedColorClick(View button) {

    }

    /**
     * Maps the tapped tool button id to its draw style through the panel's map and starts editing
     * on the primary page fragment. It expects a primary fragment to exist.
     */
    @Override
    public void onAnnotationStarted(int shapeDrawStyleResId) {
        PageFragment primaryFragment = getPrimaryFragment();
        primaryFragment.startEdit();
        primaryFragment.setAnnotationTool(actionPanel.mAnnotationBtnIdShapeDrawStyleMap
                .get(shapeDrawStyleResId));
    }

    @Override
    public void onPageDoneClick(View button) {
        // do nothing
    }

    /**
     * Choosing the signature tool also writes the user's signature to a temp file and records its
     * path in GlobalSettings through cacheSignature.
     */
    @Override
    public void onAnnotationToolSelected(int shapeDrawStyleResId) {
        if (getPrimaryFragment() != null) {
            getPrimaryFragment().setAnnotationTool(
                    actionPanel.mAnnotationBtnIdShapeDrawStyleMap
                            .get(shapeDrawStyleResId));
            if (shapeDrawStyleResId == R.id.annotation_signature) {
                cacheSignature();
            }
        }
    }

    @Override
    public void onAnnotationStopped() {
        getPrimaryFragment().doneEdit();
    }

    /**
     * The new width is applied to the current tool; the style id is not used.
     */
    @Override
    public void onStrokeSizeChanged(int shapeDrawStyleResId, int strokeSize) {
        getPrimaryFragment().setStrokeWidth(strokeSize);
    }

    @Override
    public void onColorPicked(int color) {
        getPrimaryFragment().setColor(color);
    }

    /**
     * Tapping the title opens the rename dialog for the current entity.
     */
    @Override
    public void onTitleBarClick(View button) {
        EntityBase currentPage = getCurrentPage();
        showRenameDialog(currentPage);
    }

    /**
     * Builds the overflow action list from permissions, branding and feature flags. It shows the
     * list as an action sheet on phones when that flag is on, otherwise as a popup anchored to the
     * tapped button. The idle handler is paused while the menu is up and turned back on by each
     * dismiss listener.
     */
    @Override
    public void onPageMoreClick(View button) {
        setIdleHandlerEnabled(false);

        final EntityBase page = getCurrentPage();
        if (page == null) {
            return;
        }

        // Each action id is the selector that showFileNameToast switches on: 0 share, 1 copy, 2
        // rotate, 4 delete, 5 rename, 8 original image, 9 to-do, 10 copy address, 11 download. The
        // order of the list is the order of the menu.
        final ArrayList<ActionItem> actions = new ArrayList<ActionItem>();
        final boolean canWrite = hasWritePermission();
        final boolean hasShare = Branding.getInstance().hasShareOption();

        if (canWrite && hasShare) {
            actions.add(new ActionItem(0, R.string.Share));
        }

        if (page instanceof BinderPage && hasGeoLocation((BinderPage) page)) {
            actions.add(new ActionItem(10, R.string.copy_address));
        }

        // Copy is offered with or without write permission.
        actions.add(new ActionItem(1, R.string.Copy_to));

        boolean is_file = page instanceof BinderFile;

        if (canWrite) {
            // Download and rotate apply to a single page, never to a whole file entity.
            if (!is_file) {
                // show "Download" only for single page. Do not show it for the
                // whole file
                if (page instanceof BinderPage
                        && BinderPageUtil.canSaveToAlbum((BinderPage) page)
                        && MXUIFeatureConfig.hasDownload()) {
                    actions.add(new ActionItem(11, R.string.Download));
                }

                if (page instanceof BinderPage && BinderPageUtil.canRotate((BinderPage) page)) {
                    actions.add(new ActionItem(2, R.string.Rotate_Page));
                }
            }

            // The original-image entry is offered to writers and readers alike when the page has
            // an original and the flag is on. Readers get only this and the entries added before
            // the branch.
            if (page instanceof BinderPage
                    && ((BinderPage) page).hasOriginalImage()
                    && Flaggr.getInstance()
                            .isEnabled(R.bool.enable_annotation_when_view_original)) {
                actions.add(new ActionItem(8, R.string.View_Original_Image));
            }

            if (Branding.getInstance().hasTodo()) {
                actions.add(new ActionItem(9, R.string.Add_a_To_Do));
            }

            actions.add(new ActionItem(5, R.string.Rename_File));

            if (Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                actions.add(new ActionItem(4, R.string.Delete_File));
            }
        } else {
            if (page instanceof BinderPage
                    && ((BinderPage) page).hasOriginalImage()
                    && Flaggr.getInstance()
                            .isEnabled(R.bool.enable_annotation_when_view_original)) {
                actions.add(new ActionItem(8, R.string.View_Original_Image));
            }
        }

        if (!AndroidUtils.isTablet(ApplicationDelegate.getContext())
                && Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
            ActionSheet.Builder actionSheetBuilder = ActionSheet.createBuilder(
                    getActivity(), getFragmentManager());
            actionSheetBuilder.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel));
            actionSheetBuilder.setCancelableOnTouchOutside(true);
            actionSheetBuilder.setListener(new ActionSheet.ActionSheetListener() {

                @Override
                public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                    showFileNameToast(index);
                }

                @Override
                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    setIdleHandlerEnabled(true);
                }

            });
            actionSheetBuilder.setActionItems(actions);
            actionSheetBuilder.setTag("action_sheet");
            actionSheetBuilder.show();
        } else {
            PopupMenu popupMenu = new PopupMenu(getActivity(), button);
            for (int i = 0; i < actions.size(); i++) {
                ActionItem actionItem = actions.get(i);
                // Each popup item uses its action id as its menu item id, so a click passes the id
                // straight to showFileNameToast.
                popupMenu.getMenu().add(Menu.NONE, actionItem.getActionId(), Menu.NONE, actionItem.getTitle());
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem menuItem) {

                    showFileNameToast(menuItem.getItemId());
                    // Returning false leaves the default menu handling in place after the action
                    // runs.
                    return false;
                }
            });
            popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    setIdleHandlerEnabled(true);
                }
            });
            popupMenu.show();
        }
    }

    /**
     * Checked on every resume so that a screen opened with a start-recording request begins
     * recording once it is visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        startRecordingFromArguments();
    }

    /**
     * The key is removed only when it is true, so one argument bundle starts at most one
     * recording, even across later resumes.
     */
    private void startRecordingFromArguments() {
        Bundle args = getArguments();
        if (args != null && args.containsKey("startRecording")) {
            boolean startRecordingImmediately = args.getBoolean("startRecording");
            if (startRecordingImmediately) {
                args.remove("startRecording");
                onPageRecordClick(null);
            }
        }
    }

    /**
     * The buttons are refreshed first. toggleRecording(false) then hides the recording controls,
     * shows progress and leaves local mode; onRecordStopped hides the progress later.
     */
    @Override
    public void onStopRec(View v) {
        checkButtons(getCurrentPage());
        toggleRecording(false);
    }

    /**
     * Needs a clip client, so it is valid only after a recording has started.
     */
    @Override
    public void onResumeRec() {
        clipClient.resumeRecording();
        checkButtons(getCurrentPage());
    }

    @Override
    public void onPauseRec() {
        clipClient.pauseRecording();
    }

    /**
     * Undo and redo go to a shared singleton manager, not to the page fragment.
     */
    @Override
    public void undo(View v) {
        UndoRedoManager.getInstance().undo();
    }

    @Override
    public void redo(View v) {
        UndoRedoManager.getInstance().redo();
    }

    @Override
    public void onPageSnapClick(View v) {

    }

    @Override
    public void onPageSelectedToolClick(View v) {

    }

    @Override
    public void onStrokeSizeWindowClosed() {

    }

    @Override
    public void onPageAnnotationClick() {

    }

    /**
     * Selecting the laser reuses the annotation start path, with the laser button's id as the tool
     * key. Deselecting it ends editing.
     */
    @Override
    public void onLaserPointerClick(View v, boolean isSelected) {
        if (isSelected) {
            onAnnotationStarted(v.getId());
        } else {
            onAnnotationStopped();
        }
    }

    /**
     * Only pages can be edited as web notes; files and null are ignored.
     */
    @Override
    public void onWebPageEditStarted() {
        if (presenter != null) {
            EntityBase page = getCurrentPage();
            if (page instanceof BinderPage) {
                presenter.editWebNote((BinderPage) page);
            }
        }
    }

    /**
     * Variant for a caller that already holds the page; a null page is ignored.
     */
    public void onWebPageEditStarted(BinderPage page) {
        if (presenter != null && page != null) {
            presenter.editWebNote(page);
        }
    }

    /**
     * Rotation is locked again here so that a recording started by any path keeps its orientation,
     * and the panel switches to its recording controls.
     */
    public void onRecordStarted() {
        AndroidUtils.lockScreenRotation(true, getActivity());
        if (actionPanel != null) {
            actionPanel.onRecStarted();
        }
    }

    /**
     * Called by the clip client when recording ends. An empty path means nothing was saved, so
     * only progress is hidden. Otherwise the duration and video size are read from the file, and
     * they go to SaveClipFragment along with the binder id, start time, path and a name built from
     * the Clip string and the current day in MM-dd-yyyy form.
     */
    public void onRecordStopped(String filePath, long lStartTime) {
        AndroidUtils.lockScreenRotation(false, getActivity());
        if (TextUtils.isEmpty(filePath)) {
            hideProgress();
            return;
        }
        long duration = 0;
        int videoWidth = 0;
        int videoHeight = 0;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            retriever.setDataSource(fis.getFD());

            String videoLength = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String videoWidthStr = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String videoHeightStr = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // Parse errors are caught apart from I/O errors so a clip is still offered for saving.
            // For example, if the width metadata is missing, parseInt(null) throws after the
            // duration was parsed, so the duration is kept and width and height stay 0.
            try {
                duration = Long.parseLong(videoLength);
                videoWidth = Integer.parseInt(videoWidthStr);
                videoHeight = Integer.parseInt(videoHeightStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        } catch (Throwable ex) {
            logger.error("onRecordStopped() - ", ex);
            UIDevice.showLongToast(ApplicationDelegate.getContext(),
                    R.string.Recording_Belrazo_Clip_failed);
            hideProgress();
            return;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
        }

        Bundle data = new Bundle();

        data.putLong("startTime", lStartTime);
        data.putLong("duration", duration);
        String fileName = ApplicationDelegate.getString(R.string.Clip,
                DateFormatUtils.format(System.currentTimeMillis(), "MM-dd-yyyy"));
        data.putString("recordName", fileName);
        data.putString("path", filePath);
        data.putInt("video_width", videoWidth);
        data.putInt("video_height", videoHeight);

        EntityVO vo = new EntityVO();
        vo.setObjectId(mBinder.getObjectId());
        data.putParcelable("entity", Parcels.wrap(vo));
        // The activity may be gone when a recording ends after the fragment has detached. The
        // application context is then used so the save screen still opens.
        Context context = getActivity();
        if (context == null) {
            context = ApplicationDelegate.getContext();
            logger.debug("onRecordStopped activity is destroyed!");
        }
        UIDevice.showAdaptiveUI(context, Navigator.getActivity(Navigator.STACK_ACTIVITY),
                SaveClipFragment.class, data);
        hideProgress();
    }

    public void onRecordPaused() {

    }

    public void onRecordResumed() {

    }

    /**
     * Unlocks rotation locked at start and reports the failure. The clip client and progress state
     * are left unchanged.
     */
    public void onRecordError() {
        AndroidUtils.lockScreenRotation(false, getActivity());
        Toast.makeText(getContext(), R.string.Recording_Belrazo_Clip_failed, Toast.LENGTH_LONG)
                .show();

    }

    /**
     * Creates the watermarked image from the last frame of a recorded clip.
     *
     * @return the watermarked image, or null if no watermark is configured
     */
    public Bitmap onCreateVideoWatermark(Bitmap bmSrc) {
        // The mask is a bundled drawable unless branding provides an image file, which is decoded
        // to fit 320 by 520. Loading and combining each catch OutOfMemoryError on their own. An
        // OOM while loading still calls createWatermark with a null mask, and an OOM while
        // combining returns null. Only the mask is recycled here; bmSrc and the result stay with
        // the caller.
        Bitmap bmMask = null;
        Bitmap bmWatermark = null;
        try {

            if (!Branding.getInstance().hasClipWatermark()) {
                return null;
            }

            if (!Branding.getInstance().hasClipWatermarkImage()) {
                // read the default watermark image
                bmMask = BitmapFactory.decodeResource(ApplicationDelegate.getContext()
                        .getResources(), R.drawable.recording_videobackground_logo);
            } else {
                // load the watermark from branding file
                String filePath = Branding.getInstance().getClipWatermarkImagePath();
                if (!TextUtils.isEmpty(filePath)) {
                    bmMask = ImageResizer.decodeFile(filePath, 320, 520);
                }
            }
        } catch (OutOfMemoryError oom) {
            logger.error("onCreateVideoWatermark()", oom);
        }
        try {

            bmWatermark = ImageUtil.createWatermark(bmSrc, bmMask);

        } catch (OutOfMemoryError oom) {
            logger.error("onCreateVideoWatermark()", oom);
        }

        // Recycle the image explicitly
        ImageRecycler.recycle(bmMask);
        return bmWatermark;
    }

    /**
     * Only a page with type code 20 counts; files and null never do.
     */
    @Override
    public boolean isWebNote() {
        EntityBase page = getCurrentPage();
        if (page instanceof BinderPage) {
            return ((BinderPage) page).getType() == 20;
        }

        return false;
    }

    /**
     * Opens the tools screen with no arguments in the adaptive container for the stack activity.
     */
    @Override
    public void onMoreToolsClick(View v) {
        Bundle args = null;
        UIDevice.showAdaptiveUI(getActivity(),
                Navigator.getActivity(Navigator.STACK_ACTIVITY), ToolsFragment.class.getName(),
                args);
    }

    /**
     * A tap first closes an open comments pane. For pages of type 20 or 60 the tap reaches the
     * panel only while recording or paused, so the panel stays as it is otherwise. Every other
     * entity forwards the tap when a panel exists.
     */
    @Override
    public void onSingleTapConfirmed(MotionEvent e) {
        super.onSingleTapConfirmed(e);
        if (commentsHolder.getVisibility() == View.VISIBLE) {
            hideCommentsView();
        }
        if (getCurrentPage() instanceof BinderPage) {
            BinderPage binderPage = (BinderPage) getCurrentPage();
            if (binderPage.getType() == 20
                    || binderPage.getType() == 60) {
                // close the page detail action bar when recording
                if (actionPanel.isRecStarted() || actionPanel.isRecPause()) {
                    actionPanel.onSingleTap();
                }
                return;
            }
        }
        if (actionPanel != null) {
            actionPanel.onSingleTap();
        }
    }

    /**
     * Restores the action panel, hides the pane and the keyboard, and tells the comments fragment
     * it is hidden. actionPanel must already be set.
     */
    public void hideCommentsView() {
        actionPanel.toggleActionPanelState(true);
        if (commentsHolder != null) {
            commentsHolder.setVisibility(View.GONE);
            AndroidUtils.hideSoftKeyboard(getActivity(), commentsHolder);
            if (commentsFragment != null) {
                commentsFragment.onHidden();
            }
        }
    }

    public boolean isCommentsViewShowing() {
        if (commentsHolder == null) {
            return false;
        }
        return commentsHolder.getVisibility() == View.VISIBLE;
    }

    /**
     * Empty paths are ignored. Playback uses the application context, so it does not depend on
     * this fragment's activity.
     */
    @Override
    public void onPlayVideo(String absolutePath, String cacheFilePath) {
        logger.info("onPlayVideo(), url={}, fileName={}", absolutePath, cacheFilePath);
        if (!TextUtils.isEmpty(absolutePath)) {
            UIDevice.playVideo(ApplicationDelegate.getContext(), absolutePath, cacheFilePath);
        }
    }

    @Override
    public void onPlayAudio(String absolutePath) {
        logger.info("onPlayAudio(), url={}", absolutePath);
        if (!TextUtils.isEmpty(absolutePath)) {
            UIDevice.playAudio(ApplicationDelegate.getContext(), absolutePath);
        }
    }

    /**
     * Reloads the thumbnails from the base class's page list so strip positions stay aligned with
     * pager positions.
     */
    @Override
    protected void onDataSetChanged() {
        if (thumbnailsAdapter != null) {
            thumbnailsAdapter.reload(super.getPages());
        }
    }

    /**
     * A page shows its parent file's name, and a file shows its own. Any other entity, a page with
     * no file, or an empty name sets the title to the empty string.
     */
    private void updateTitle(EntityBase entity) {
        String pageTitle = null;
        if (entity instanceof BinderPage) {
            BinderFile myFile = ((BinderPage) entity).getFile();
            if (myFile != null) {
                pageTitle = myFile.getName();
            }
        } else if (entity instanceof BinderFile) {
            pageTitle = ((BinderFile) entity).getName();
        }

        if (actionPanel != null) {
            if (!TextUtils.isEmpty(pageTitle)) {
                actionPanel.setPageTitle(pageTitle);
            } else {
                actionPanel.setPageTitle("");
            }
        }
    }

    /**
     * Pauses or resumes the panel's idle handling while menus and dialogs are open.
     */
    private void setIdleHandlerEnabled(boolean enable) {
        if (actionPanel != null) {
            actionPanel.enableIdleHandler(enable);
        }
    }

    /**
     * A page has a geo location when BinderPageUtil returns a non-empty address for it.
     */
    private boolean hasGeoLocation(BinderPage page) {
        String addr = BinderPageUtil.getGeoLocationAddress(page);
        return !TextUtils.isEmpty(addr);
    }

    /**
     * Runs the overflow action whose id was built in onPageMoreClick or passed in by a listener.
     * Each case reads the current entity at the moment of the click, not the one the menu was
     * built for.
     */
    private void showFileNameToast(int selectId) {
        switch (selectId) {
        // Copying a page whose file has several pages asks first. For example, a page in a 5-page
        // file opens the current-page or whole-file choice, while a page in a 1-page file, or with
        // no file, goes straight to copyPage.
        case 1: {
            EntityBase page = getCurrentPage();
            if (!(page instanceof BinderFile)) {
                BinderFile file = super.getFile(page);
                if (file != null && file.getPageCount() > 1) {
                    showCopyToDialog(page);
                } else {
                    copyPage(page);
                }
            } else {
                copyPage(page);
            }
            break;
        }
        case 11: {
            downloadPage();
            break;
        }
        case 2: {
            EntityBase page = getCurrentPage();
            if (page instanceof BinderPage) {
                rotatePage((BinderPage) page);
            }
            break;
        }
        case 3: {
            EntityBase page = getCurrentPage();
            saveToAlbum(page);
            break;
        }
        case 4: { // Delete File
            EntityBase page = getCurrentPage();
            showDeleteDialog(page);
            break;
        }
        case 5: {
            EntityBase page = getCurrentPage();
            showRenameDialog(page);
            break;
        }
        case 0: {
            EntityBase page = getCurrentPage();
            sharePageOrFile(page);
            break;
        }
        case 8: {
            showOriginalImage();
            break;
        }
        case 9: {
            EntityBase page = getCurrentPage();
            showAddTodoDialog(page);
            break;
        }
        case 10: {
            EntityBase page = getCurrentPage();
            // The copy-address action is added only for pages, which makes the cast hold for menu
            // clicks.
            BinderPageUtil.onCopyAddress((BinderPage) page);
            break;
        }

        }
    }

    /**
     * Routes to the matching presenter share call by type; null or any other type does nothing.
     */
    private void sharePageOrFile(EntityBase page) {
        if (presenter != null) {
            if (page instanceof BinderPage) {
                presenter.sharePage((BinderPage) page);
            } else if (page instanceof BinderFile) {
                presenter.shareFile((BinderFile) page);
            }

        }
    }

    /**
     * Offers "current page" (6) or "whole file" (7) and passes the chosen id to handleCopyChoice.
     * The dialog path reads the id from the adapter's item id for the tapped row, so it relies on
     * AndroidUtils.createArrayAdapter using the SparseIntArray keys as item ids.
     */
    private void showCopyToDialog(final EntityBase entity) {
        setIdleHandlerEnabled(false);

        ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
        actionItems.add(new ActionItem(6, R.string.Current_Page));
        actionItems.add(new ActionItem(7, R.string.Whole_File));
        if (!AndroidUtils.isTablet(ApplicationDelegate.getContext())
                && Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
            ActionSheet.Builder actionSheetBuilder = ActionSheet.createBuilder(
                    getActivity(), getFragmentManager());
            actionSheetBuilder.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel));
            actionSheetBuilder.setCancelableOnTouchOutside(true);
            actionSheetBuilder.setListener(new ActionSheet.ActionSheetListener() {

                @Override
                public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                    handleCopyChoice(index, entity);
                }

                @Override
                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    setIdleHandlerEnabled(true);
                }

            });
            actionSheetBuilder.setActionItems(actionItems);
            actionSheetBuilder.setTag("action_sheet");
            actionSheetBuilder.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.Copy_to);
            SparseIntArray items = new SparseIntArray();
            items.put(6, R.string.Current_Page);
            items.put(7, R.string.Whole_File);
            final ArrayAdapter<String> arrayAdapter = AndroidUtils.createArrayAdapter(getActivity(),
                    items);
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int selectId = (int) arrayAdapter.getItemId(which);
                    handleCopyChoice(selectId, entity);

                }
            });
            builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // The dismiss listener is added after show. It turns the idle handler back on both for
            // Cancel and after an item is picked, since picking an item also dismisses the dialog.
            AlertDialog dlg = builder.show();
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    setIdleHandlerEnabled(true);
                }
            });
        }
    }

    /**
     * A file is handed to copyFile. For a page, a binder chooser opens when branding allows
     * copying to another binder, otherwise a folder chooser inside the current binder. Both
     * receive the source binder id, the copy-pages action identifiers and the page ids.
     */
    private void copyPage(EntityBase entity) {
        if (entity == null) {
            return;
        }
        if (entity instanceof BinderFile) {
            copyFile((BinderFile) entity);
        } else if (entity instanceof BinderPage) {
            Bundle args = new Bundle();
            args.putString("sourceBoardId", mBinder.getObjectId());
            args.putBoolean("only_show_folders", true);
            args.putString("action_type", "action_copy_pages");
            args.putInt("action_id", ActionEvent.ACTION_COPY_PAGE_TO);
            args.putInt("action_module", AppDefs.ModuleName.PAGE_VIEW);

            BinderPageVO vo = new BinderPageVO();
            vo.setItemId(entity.getId());
            vo.setObjectId(entity.getObjectId());
            args.putParcelable("entity", Parcels.wrap(vo));
            if (Branding.getInstance().hasCopyMoveToAnotherBinder()) {
                UIDevice.showAdaptiveUI(getActivity(),
                        Navigator.getActivity(Navigator.STACK_ACTIVITY),
                        SelectBinderFragment.class.getName(), args,
                        "select_binder_fragment");
            } else {
                // The folder chooser gets a copy of the current user binder and is told to open
                // its folder step directly.
                UserBinderVO userBinderVO = new UserBinderVO();
                userBinderVO.copyFrom(mBinder.getUserBinder());
                args.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
                args.putBoolean("arg_jump_to_select_folder_fragment", true);
                UIDevice.showAdaptiveUI(getActivity(),
                        Navigator.getActivity(Navigator.STACK_ACTIVITY),
                        SelectFolderFragment.class.getName(), args,
                        SelectFolderFragment.TAG);
            }
        }
    }

    /**
     * Only asks the presenter; the confirmed rotation is sent later from the rotate dialog through
     * rotatePageConfirmed.
     */
    private void rotatePage(BinderPage page) {
        if (presenter != null) {
            presenter.rotatePage(page);
        }
    }

    /**
     * The shared helper is reset and configured with the presenter, activity and entity before
     * saving, so nothing from an earlier share or save carries over.
     */
    private void saveToAlbum(EntityBase page) {
        PageFeedShareHelper.getInstance().cleanup();
        PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) presenter);
        PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
        PageFeedShareHelper.getInstance().setSource(page);
        PageFeedShareHelper.getInstance().saveToAlbumWithOptions();
    }

    /**
     * While WRITE_EXTERNAL_STORAGE is denied, the permission is requested and the method returns;
     * after a grant, onRequestPermissionsResult calls it again. Both rationale branches make the
     * same request. Once permission is granted, only a page is downloaded: DownloadUtils reports a
     * single resource or a list of pages, and each becomes a presenter download-URL request for
     * that sub-path.
     */
    private void downloadPage() {
        boolean result = AndroidUtils.isPermissionDenied(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (result) {
            // Permission is not granted
            if (ActivityCompat
                    .shouldShowRequestPermissionRationale(getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                logger.info("Request <WRITE_EXTERNAL_STORAGE> permission");
                super.requestPermissions(new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                        AppDefs.REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION_IN_PAGE_VIEW);
            } else {
                // No explanation needed, we can request the permission.
                super.requestPermissions(new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                        AppDefs.REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION_IN_PAGE_VIEW);
            }
            return;
        }
        EntityBase page = getCurrentPage();
        if (page != null && page instanceof BinderPage) {
            DownloadUtils.downloadByPage(getActivity(), (PageElementsDataProvider) presenter,
                    (BinderPage) page, new DownloadUtils.OnDownloadCallback() {
                        @Override
                        public void onDownloadResource(String subPath, BinderResource resource) {
                            if (presenter != null) {
                                presenter.requestDownloadUrl(subPath, resource);
                            }
                        }

                        @Override
                        public void onDownloadPages(String subPath, List<BinderPage> pages,
                                boolean isDownloadOriginal) {
                            if (presenter != null) {
                                presenter.requestDownloadUrl(subPath, pages, isDownloadOriginal);
                            }
                        }
                    });
        }
    }

    /**
     * When the entity is a file or has a parent file, the file is the target: its VO goes into the
     * extras, and the title is the file's full path followed by the file or page name. With no
     * file, the page's VO is stored and a fixed title is used. The default text is the page name,
     * or "Page N" with N = position + 1 (position 0 shows Page 1), or nothing when the position is
     * unknown.
     */
    private void showRenameDialog(EntityBase entity) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setPositiveButton(R.string.Done, this);
        builder.setNegativeButton(R.string.cancel);
        boolean isFile = false;
        Bundle args = new Bundle();
        BinderFile binderFile = null;
        if (entity instanceof BinderPage) {
            binderFile = ((BinderPage) entity).getFile();
        } else if (entity instanceof BinderFile) {
            binderFile = (BinderFile) entity;
            isFile = true;
        }

        StringBuffer strBuf = new StringBuffer();
        if (binderFile != null) {
            BinderFileVO fileVO = new BinderFileVO();
            fileVO.setItemId(binderFile.getId());
            fileVO.setObjectId(binderFile.getObjectId());
            args.putParcelable("entity", Parcels.wrap(fileVO));

            String fullPath = BinderUtil.getFullPathOfFile(binderFile);
            strBuf.append(fullPath);
            if (isFile) {
                strBuf.append(binderFile.getName());
            } else if (entity instanceof BinderPage) {
                strBuf.append(((BinderPage) entity).getName());
            }
        } else {
            BinderPageVO binderPageVO = new BinderPageVO();
            binderPageVO.setItemId(entity.getId());
            binderPageVO.setObjectId(entity.getObjectId());
            args.putParcelable("entity", Parcels.wrap(binderPageVO));
        }
        String pageName = BinderPageUtil.getPageName(entity);
        if (!TextUtils.isEmpty(pageName)) {
            args.putString("defaultText", pageName);
        } else {
            int position = super.getPagePosition(entity);
            if (position != -1) {
                args.putString("defaultText",
                        ApplicationDelegate.getString(R.string.Page, position + 1));
            }
        }
        builder.setExtras(args);
        builder.setView(this);
        if (TextUtils.isEmpty(strBuf.toString())) {
            builder.setTitle(isFile ? R.string.Rename_File : R.string.Title);
        } else {
            builder.setTitle(strBuf.toString());
        }
        super.showDialog(builder.create(), "rename_dlg");
    }

    /**
     * Deletion always targets a file: the entity itself, or the page's parent file. With no file,
     * the dialog opens without extras.
     */
    private void showDeleteDialog(EntityBase entity) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Confirm);
        builder.setMessage(R.string.Do_you_want_to_delete_the_file);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel);
        BinderFile binderFile = null;
        if (entity instanceof BinderPage) {
            binderFile = ((BinderPage) entity).getFile();
        } else if (entity instanceof BinderFile) {
            binderFile = (BinderFile) entity;
        }
        if (binderFile != null) {
            Bundle args = new Bundle();
            BinderFileVO vo = new BinderFileVO();
            vo.setItemId(binderFile.getId());
            vo.setObjectId(binderFile.getObjectId());
            args.putParcelable("entity", Parcels.wrap(vo));
            builder.setExtras(args);
        }
        super.showDialog(builder.create(), "delete_file_dlg");
    }

    /**
     * With the annotation-on-original flag off, the SVG layer is hidden so annotations are not
     * drawn over the original image.
     */
    private void showOriginalImage() {
        PageFragment primaryFragment = getPrimaryFragment();
        if (primaryFragment != null) {
            primaryFragment.showOriginalImage();

            // Hide SVG layer when showing original image
            if (!Flaggr.getInstance()
                    .isEnabled(R.bool.enable_annotation_when_view_original)) {
                primaryFragment.hideSvgLayer();
            }
        }
    }

    /**
     * The entity VO type stored here decides whether onClickPositive attaches the to-do to a page
     * or to a file.
     */
    private void showAddTodoDialog(EntityBase excection) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Add_a_To_Do_item);
        builder.setView(this);
        builder.setPositiveButton(R.string.Done, this);
        builder.setNegativeButton(android.R.string.cancel, this);
        Bundle args = new Bundle();
        if (excection instanceof BinderPage) {
            BinderPageVO vo = new BinderPageVO();
            vo.setItemId(excection.getId());
            vo.setObjectId(excection.getObjectId());
            args.putParcelable("entity", Parcels.wrap(vo));
        } else if (excection instanceof BinderFile) {
            BinderFileVO vo = new BinderFileVO();
            vo.setItemId(excection.getId());
            vo.setObjectId(excection.getObjectId());
            args.putParcelable("entity", Parcels.wrap(vo));
        }
        builder.setExtras(args);
        super.showDialog(builder.create(), "add_to_do_dlg");
    }

    /**
     * Same navigation as the page branch of copyPage, but with the file copy action identifiers
     * and a file VO.
     */
    private void copyFile(BinderFile file) {
        if (file == null) {
            return;
        }

        Bundle args = new Bundle();
        args.putString("sourceBoardId", mBinder.getObjectId());
        args.putBoolean("only_show_folders", true);
        args.putString("action_type", "action_copy");
        args.putInt("action_id", ActionEvent.ACTION_COPY_FILE_TO);
        args.putInt("action_module", AppDefs.ModuleName.PAGE_VIEW);

        BinderFileVO vo = new BinderFileVO();
        vo.setItemId(file.getId());
        vo.setObjectId(file.getObjectId());
        args.putParcelable("entity", Parcels.wrap(vo));
        if (Branding.getInstance().hasCopyMoveToAnotherBinder()) {
            UIDevice.showAdaptiveUI(getActivity(),
                    Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    SelectBinderFragment.class.getName(), args,
                    "select_binder_fragment");
        } else {
            UserBinderVO userBinderVO = new UserBinderVO();
            userBinderVO.copyFrom(mBinder.getUserBinder());
            args.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
            args.putBoolean("arg_jump_to_select_folder_fragment", true);
            UIDevice.showAdaptiveUI(getActivity(),
                    Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    SelectFolderFragment.class.getName(), args,
                    SelectFolderFragment.TAG);
        }
    }

    /**
     * Choice 6 copies the entity through copyPage, which also covers a file entity. Choice 7
     * copies the containing file: the entity itself when it is a file, else the page's parent
     * file, and nothing when there is none.
     */
    private void handleCopyChoice(int which, EntityBase entity) {
        switch (which) {
        case 6: {
            copyPage(entity);
            break;
        }
        case 7: {
            if (entity instanceof BinderFile) {
                copyFile((BinderFile) entity);
            } else if (entity instanceof BinderPage) {
                BinderFile file = ((BinderPage) entity).getFile();
                if (file != null) {
                    copyFile(file);
                }
            }
            break;
        }
        }
    }

    /**
     * Ignored until the action panel exists.
     */
    private void setCommentsCount(int cnt) {
        if (actionPanel != null) {
            actionPanel.setCommentsCount(cnt);
        }
    }

    /**
     * Called when the countdown from onPageRecordClick finishes.
     */
    private void startRecording() {
        toggleRecording(true);
    }

    /**
     * Toggle the recording state.
     *
     * @param bStarted The boolean flag to indicate the desired recording state.
     */
    private void toggleRecording(boolean bStarted) {

        // Start path: once RECORD_AUDIO is granted, a new clip client (the L version on API 21 and
        // above) records the pager view into a new file, with the presenter in local mode during
        // the clip. When the permission is missing, it is requested and the method returns. Stop
        // path: hides the recording controls, shows progress that onRecordStopped hides, leaves
        // local mode and stops the current client, so a start must have come first.
        if (bStarted) {

            boolean result = AndroidUtils.isPermissionDenied(getActivity(),
                    Manifest.permission.RECORD_AUDIO);

            if (result) {
                // Permission not granted

                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.RECORD_AUDIO)) {
                    logger.info("Request <RECORD_AUDIO> permission");
                    super.requestPermissions(new String[] {
                            Manifest.permission.RECORD_AUDIO
                    },
                            AppDefs.REQUEST_CODE_RECORD_AUDIO_PERMISSION);
                } else {
                    // No explanation needed, we can request the permission.
                    super.requestPermissions(new String[] {
                            Manifest.permission.RECORD_AUDIO
                    },
                            AppDefs.REQUEST_CODE_RECORD_AUDIO_PERMISSION);
                }
                return;
            }

            if (isLollipop) {
                clipClient = new BelrazoClipClientImplForL(getContext());
            } else {
                clipClient = new BelrazoClipClientImpl();
            }
            // The listener is set before recording starts so that the started, stopped and error
            // callbacks reach this fragment.
            clipClient.setOnRecordListener(this);
            if (presenter != null) {
                presenter.setLocalMode(true);
            }
            clipClient.setRecordedView(mPager);
            String filePath = createVideoFile();
            clipClient.startRecording(filePath);
        } else {
            if (actionPanel != null) {
                actionPanel.onRecStopped();
            }
            showProgress();
            if (presenter != null) {
                presenter.setLocalMode(false);
            }
            clipClient.stopRecording();
        }
    }

    /**
     * Recomputes the panel buttons for one entity. Null hides annotation, comments and record.
     * Annotation needs an annotatable page plus write permission, while the laser depends only on
     * the page. During a recording the comments and record buttons are left alone. Editing stops
     * on a page that cannot be annotated. Pages of type 40, 30 or 70 hide the record button,
     * overriding the earlier choice.
     */
    protected void checkButtons(EntityBase page) {
        PageDetailActionPanel actionPanel = this.actionPanel;
        if (actionPanel == null) {
            return;
        }

        if (page == null) {
            actionPanel.showPageAnnotationButton(false, false);
            actionPanel.showPageCommentsButton(false);
            actionPanel.showPageRecButton(false);
            return;
        }

        boolean bAnnotationAvailable = false;
        boolean bLaserAvailable = false;
        if (page instanceof BinderPage) {
            bAnnotationAvailable = BinderPageUtil.isAnnotationAvailable((BinderPage) page)
                    && hasWritePermission();
            bLaserAvailable = BinderPageUtil.isLaserAvailable((BinderPage) page);
        }

        actionPanel.showPageAnnotationButton(bAnnotationAvailable, bLaserAvailable);

        // Skipped during a recording so the running clip's controls are not replaced.
        if (!actionPanel.isRecStarted()) {
            if (page instanceof BinderFile) {
                actionPanel.showPageCommentsButton(false);
            } else {
                actionPanel.showPageCommentsButton(true);
            }
            if (!MXUICustomizer.isClipForceInvisible()) {
                actionPanel.showPageRecButton(hasWritePermission());
            }
        }

        if (page instanceof BinderPage
                && !BinderPageUtil.isAnnotationAvailable((BinderPage) page) && isEditingMode()) {
            actionPanel.stopAnnotation();
        }

        if (page instanceof BinderPage) {
            int type = ((BinderPage) page).getType();
            if (type == 40 || type == 30
                    || type == 70) {
                actionPanel.showPageRecButton(false);
            }
        }
    }

    /**
     * Returns false when there is no panel, or when not forced and the annotation bar is hidden.
     * Without a primary page fragment, the switch is posted to the current thread's looper: it
     * starts editing on the adapter's primary item and then calls itself with force true, and it
     * gives up quietly if there is still no primary item. Returns true once the switch is done or
     * scheduled.
     */
    public boolean switchToAnnotationTray(boolean force) {
        if (actionPanel == null) {
            return false;
        }

        if (!force && !actionPanel.isAnnotationBarShown()) {
            return false;
        }

        if (getPrimaryFragment() != null) {
            actionPanel.selectLastActiveTool();
            actionPanel.switchToAnnotationTray();
        } else {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (mPagerAdapter == null || mPagerAdapter.getPrimaryItem() == null) {
                        return;
                    }

                    ((PageFragment) (Object) mPagerAdapter.getPrimaryItem()).startEdit();

                    switchToAnnotationTray(true);
                }
            });
        }

        return true;
    }

    /**
     * Undo, redo and tool state go straight to the panel, which must exist by then.
     */
    @Override
    public void setUndoEnabled(boolean enabled) {
        actionPanel.setUndoEnabled(enabled);
    }

    @Override
    public void setRedoEnabled(boolean enabled) {
        actionPanel.setRedoEnabled(enabled);
    }

    @Override
    public void setShapeDrawTool(ShapeDrawStyle shapeDrawStyle) {
        actionPanel.setShapeDrawTool(shapeDrawStyle);
    }

    /**
     * Show the action panel
     */
    public void showActionPanel() {
        actionPanel.showActionPanel();
    }

    /**
     * The URL is handed to DownloadUtils together with the sub-path chosen when the download was
     * requested.
     */
    @Override
    public void onRequestDownloadUrlSuccess(String downloadUrl, String subPath) {
        DownloadUtils.download(getActivity(), Uri.parse(downloadUrl.toString()), subPath);
    }

    @Override
    public void onRequestDownloadUrlFailed(int errorCode, String errorMsg) {

    }

    /**
     * Shares through the same presenter routing as the overflow menu.
     */
    @Override
    public void sharePage(EntityBase page) {
        sharePageOrFile(page);
    }

    /**
     * Builds a path of the form <app data folder>/record/note<millis>.mp4, creating the folder and
     * an empty file when needed. For example, millis 12345 gives record/note12345.mp4. The
     * absolute path is returned even when file creation failed.
     */
    private String createVideoFile() {
        String path = null;
        String fileDir = "record/";

        String fileName = fileDir + "note" + System.currentTimeMillis() + ".mp4";
        File localFile = new File(ApplicationDelegate.getInstance().getAppDataFolder(), fileName);

        if (!localFile.exists()) {
            localFile.getParentFile().mkdirs();
            try {
                localFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        path = localFile.getAbsolutePath();
        return path;
    }

    /**
     * False before any recording, because clipClient is still null.
     */
    protected boolean isRecordingStarted() {
        if (clipClient != null) {
            return clipClient.isRecordingStarted();
        }
        return false;
    }

    /**
     * cache signature
     */
    protected void cacheSignature() {
        // cache signature
        Bitmap bitmap = AndroidUtils.base64Decode(presenter.getMySignature());
        // The presenter's base64 signature is decoded first; presenter must be non-null. With no
        // bitmap, the KEY_SIGNATURE_PATH entry is deleted so it no longer points at an earlier
        // file. Otherwise the bitmap is written as PNG to a new temp file, where the quality value
        // 100 is ignored for lossless PNG, and that path is stored under the key. An I/O failure
        // leaves the key unchanged.
        if (bitmap == null) {
            GlobalSettings.delete("KEY_SIGNATURE_PATH");
            return;
        }
        FileOutputStream fos = null;
        try {
            File tempFile = File.createTempFile("signature", ".png");
            fos = new FileOutputStream(tempFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            GlobalSettings.write("KEY_SIGNATURE_PATH", tempFile.getAbsolutePath());
        } catch (IOException ex) {
            logger.error("Error when cacheSignature", ex);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
