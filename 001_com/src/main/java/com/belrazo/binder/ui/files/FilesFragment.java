/*
 * Shows one binder's folders and files in a RecyclerView, in either a list or a tile layout, and
 * can flip to a second panel that lists the pages of one multi-page file. Taps, option menus,
 * popup menus and toolbar buttons become calls on FilesPresenter. The presenter reports back
 * through the FilesView methods (setListItems, navigateTo and the notify callbacks), and those
 * methods change the FilesAdapter. Each confirmation or input dialog is an AlertDialogFragment
 * whose tag picks its content in getView and its action in onClickPositive; the entities it acts
 * on travel as parcelled VO objects in the dialog extras. mIsEditMode is shared by all of these
 * paths: while the selection toolbar is shown, incoming folder and file updates are dropped so the
 * selection is not disturbed.
 */
package com.belrazo.binder.ui.files;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.ConversationModelDelegate;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.DividerItemDecoration;
import com.belrazo.binder.ui.widget.MultiPagesContainer;

import icepick.Icepick;
import icepick.State;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This one object is the listener for the popup menu, view clicks, option dialog rows, dialog
 * content and buttons, file cells, page previews and divider decisions. Each callback below
 * therefore either checks a view id, a tag or a menu id, or reaches a single fixed caller.
 */
public class FilesFragment extends MXFragment implements PopupMenu.OnMenuItemClickListener, View.OnClickListener,
        AdapterView.OnItemClickListener, AlertDialogFragment.ViewDelegate, FilesAdapter.OnFileItemClickListener, FilesView, MultiPagesAdapter.OnPreviewClickListener, DividerItemDecoration.OnDividerListener {

    public static final String TAG = "files_fragment";

    public static final int REQUEST_CODE_SELECT_CONTACTS = 100;
    public static final int REQUEST_CODE_SELECT_BINDER = 101;

    /**
     * These ids are keys in the SparseIntArray built by showFileOptions and item ids in the
     * move/copy PopupMenu. The literals 4, 5, 8 and 9 are used beside them in the same id space,
     * so every value must stay distinct; a repeated key would overwrite an earlier menu entry.
     */
    public static final int MENU_ID_MOVE_TO = 0;
    public static final int MENU_ID_COPY_TO = 1;
    public static final int MENU_ID_COPY_ADDRESS = 2;
    public static final int MENU_ID_SHARE = 3;
    public static final int MENU_ID_RENAME = 6;
    public static final int MENU_ID_DELETE = 7;
    private static Logger logger = LoggerFactory.getLogger(FilesFragment.class);
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private GridLayoutManager mGridLayoutManager;
    private FilesAdapter mAdapter;
    private ImageButton mBtnViewMode;
    private DividerItemDecoration mDividerDecoration;

    /**
     * The import panel is a child fragment placed in add_page_container. It is created once and
     * found again by id after the fragment is recreated, so it is never added twice.
     */
    private FileImportFragment mFileImportFragment;

    private View mAddPageContainer;
    private ImageButton mBtnActionMenu;

    //sub-folder view
    private View mBackToParent;            //go to parent folder panel
    private Button mBtnFolderName;          //current folder name button
    /**
     * True while the selection toolbar (toolbar child 1) is shown. canUpdateFolder and
     * canUpdateFile return false while it is set, so presenter updates that arrive during
     * selection are skipped rather than queued.
     */
    private boolean mIsEditMode;
    private Button mBtnCancel;

    private View mEmptyView;
    private RecyclerView.AdapterDataObserver mDataObserver;
    /**
     * 0 means list layout and 1 means tile layout. Icepick keeps the value across recreation, and
     * each switch method also writes it to GlobalSettings under "file_view_mode".
     */
    @State
    int mLastViewMode;
    /**
     * In the content flipper, child 0 is the files list and child 1 is the multi-page container.
     * In the toolbar flipper, child 0 is the normal bar and child 1 holds the edit-mode action
     * buttons.
     */
    private ViewFlipper mContentFlipper, mToolbarFlipper;
    private MultiPagesContainer mMultiPagesContainer;

    //control buttons
    private Button mBtnDelete;
    private Button mBtnMove;
    private Button mBtnShare;
    private Button mBtnRotate;
    private Animation mSlideInAnim;
    private Animation mSlideOutAnim;
    private Animation mFadeInAnim;
    private Animation mFadeOutAnim;
    private ProgressBar mProgressBar;
    private Button mBtnGroup;

    /**
     * Set only in onCreate, and only when the arguments carry a UserBinderVO. It becomes null
     * again in onDestroy, which is why almost every path checks it before use.
     */
    private FilesPresenter mPresenter;
    /**
     * Carries only the binder id. It is passed to navigation calls and to MXUICustomizer as the
     * upload target.
     */
    private BinderObject mBinderObject;
    private ConversationModelDelegate mDelegate;
    /**
     * The file waiting to be downloaded. It stays set while storage permission is requested, so
     * onRequestPermissionsResult can retry, and it is cleared once DownloadUtils reports which URL
     * to request.
     */
    private BinderFile mDownloadFile = null;

    /**
     * The delegate is needed for two things: asking for runtime permissions in onDownloadRes and
     * opening another binder after a copy. Without it, both are silently skipped.
     */
    public void setDelegate(ConversationModelDelegate delegate) {
        logger.info("setDelegate delegate={}", delegate);
        mDelegate = delegate;
    }

    /**
     * No arguments are attached here. The caller must supply a "UserBinderVO" argument before
     * onCreate, otherwise no presenter is created and most actions do nothing.
     */
    public static FilesFragment newInstance() {
        FilesFragment fragment = new FilesFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The parcelled UserBinderVO is turned into a BinderObject that carries just the binder
        // id. The presenter is built and initialized here, before onViewCreated later calls
        // onViewCreate on it.
        if (super.getArguments() != null) {
            UserBinderVO vo = (UserBinderVO) Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
            if (vo != null) {
                UserBinder userBinder = vo.toUserBinder();
                mBinderObject = new BinderObject();
                mBinderObject.setObjectId(userBinder.getBinderId());
                mPresenter = new FilesPresenterImpl();
                mPresenter.initialize(mBinderObject);
            }
        }
    }

    /**
     * Draws a divider only under plain file rows. Section headers and folders get none, and
     * because switchToTileMode removes the decoration, this is asked only in list mode.
     */
    @Override
    public boolean isDividerEnabled(RecyclerView parent, int position, long id) {
        if (mAdapter == null) return false;

        DecoratedFile item = mAdapter.getItem(position);
        if (item == null) return false;

        if (item.isSection()) return false;

        return !item.isFolder();
    }

    /**
     * Folder rows descend into the folder through the presenter. Any other row goes to openFile,
     * which ignores items whose progress is not done.
     */
    @Override
    public void onFileCellClick(View view, int position, long id) {
        if (mAdapter == null) return;

        DecoratedFile file = mAdapter.getItem(position);
        if (file == null) return;

        if (file.isFolder()) {
            onFolderClick(file);
        } else {
            openFile(file);
        }
    }

    /**
     * Each selection change re-evaluates which toolbar buttons are enabled.
     */
    @Override
    public void onFileCellSelected(View view, int position, long id, boolean isSelected) {
        updateActionButtons();
    }

    /**
     * Only file sources can have an upload cancelled. The confirmation dialog carries the ids so
     * the file can be rebuilt after the user confirms.
     */
    @Override
    public void onFileUploadCanceled(View view, int position, long id) {
        if (mAdapter == null) return;

        DecoratedFile item = mAdapter.getItem(position);
        if (item != null) {
            EntityBase source = item.getSource();
            if (source instanceof BinderFile) {
                showCancelUploadDialog((BinderFile) source);
            }
        }
    }

    /**
     * Both buttons report to this fragment, but only the positive one acts, under the tag
     * "cancel_uploading_dlg". There the BinderFile is rebuilt from "objectId" and "itemId" alone.
     */
    private void showCancelUploadDialog(BinderFile file) {
        if (file == null) return;

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String message = ApplicationDelegate.getString(R.string.Msg_confirm_cancel_upload);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Confirm, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle bundle = new Bundle();
        bundle.putString("objectId", file.getObjectId());
        bundle.putString("itemId", file.getId());
        builder.setExtras(bundle);
        super.showDialog(builder.create(), "cancel_uploading_dlg");
    }

    /**
     * A null item is passed on as is; showFileOptions returns early when the wrapper or its source
     * is null.
     */
    @Override
    public void onFileInfoClick(View view, int position, long id) {
        if (mAdapter == null) return;

        DecoratedFile file = mAdapter.getItem(position);
        showFileOptions(file);
    }

    @Override
    public void onPreviewSelected(BinderPage preview, boolean isSelected) {
        updateActionButtons();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_files, container, false);
        return mRootView;
    }

    /**
     * Child 0 is the files list and child 1 is the page group panel. Files slide in from the top
     * and pages slide in from the bottom, with the outgoing view moving the opposite way.
     */
    private void switchContentView(int child) {
        // show/hide
        boolean show_filesView = (child == 0);
        // set flipper
        if (mContentFlipper != null) {
            // set animation
            mContentFlipper.setInAnimation(getActivity(), show_filesView ? R.anim.abc_slide_in_top : R.anim.abc_slide_in_bottom);
            mContentFlipper.setOutAnimation(getActivity(), show_filesView ? R.anim.abc_slide_out_bottom : R.anim.abc_slide_out_top);
            // set displayed child
            mContentFlipper.setDisplayedChild(child);
        }
        // view mode
        if (mBtnViewMode != null) {
            // The list/tile toggle applies only to the files list, so it is hidden while pages are
            // shown.
            boolean showing_pages = (child == 1);
            mBtnViewMode.setVisibility(showing_pages ? View.GONE : View.VISIBLE);
        }
        // leave edit mode when back to files view
        if (show_filesView) {
            // The flipper already shows child 0 at this point, so cancelButtonPressed sees
            // isShowingPages() as false. It then resets mAdapter's selection mode and switches
            // back to toolbar child 0.
            if (mIsEditMode) {
                cancelButtonPressed();
            }
        }
    }

    /**
     * Button states are refreshed before the flip, so the edit toolbar appears with the correct
     * buttons enabled.
     */
    private void switchToolbar(int child) {
        this.updateActionButtons();

        if (mToolbarFlipper != null) {
            mToolbarFlipper.setInAnimation(getActivity(), R.anim.abc_fade_in);
            mToolbarFlipper.setOutAnimation(getActivity(), R.anim.abc_fade_out);
            mToolbarFlipper.setDisplayedChild(child);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the @State fields, here mLastViewMode, into the bundle that onViewCreated
        // restores.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These animations are loaded once and reused each time navigateTo shows or hides the
        // parent-folder controls.
        mSlideInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slidein_from_left);
        mSlideOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slideout_to_left);
        mFadeInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_in);
        mFadeOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_out);

        mEmptyView = view.findViewById(android.R.id.empty);

        mMultiPagesContainer = (MultiPagesContainer) view.findViewById(R.id.multi_pages_container);
        Button btnCloseMultiPages = (Button) view.findViewById(R.id.btn_close_multi_pages);
        btnCloseMultiPages.setOnClickListener(this);

        mContentFlipper = (ViewFlipper) view.findViewById(R.id.flipper01);
        // At this point mBtnViewMode and the action buttons are still null. The null checks in
        // switchContentView and updateActionButtons skip them, and only the flippers are set.
        switchContentView(0);
        mToolbarFlipper = (ViewFlipper) view.findViewById(R.id.flipper02);
        switchToolbar(0);

        mAddPageContainer = view.findViewById(R.id.add_page_container);
        // The add page panel starts hidden. showAddPagePanel and hideAddPagePanel toggle it
        // together with the action button's tag and icon.
        mAddPageContainer.setVisibility(View.GONE);
        mBtnViewMode = (ImageButton) view.findViewById(R.id.btn_view_mode);
        mBtnViewMode.setOnClickListener(this);

        // the tag tells which action the button currently does: 1 = show options, 0 = close the add page panel
        mBtnActionMenu = (ImageButton) view.findViewById(R.id.btn_file_action_menu);
        mBtnActionMenu.setTag(1);
        mBtnActionMenu.setOnClickListener(this);

        mBackToParent = view.findViewById(R.id.btn_back_to_parent);
        mBackToParent.setOnClickListener(this);
        mBtnFolderName = (Button) view.findViewById(R.id.btn_folder_name);
        mBtnFolderName.setOnClickListener(this);
        mProgressBar = (ProgressBar) view.findViewById(R.id.pb_binder_loading);

        mDividerDecoration = new DividerItemDecoration(getActivity(), null);
        mDividerDecoration.setOnDividerListener(this);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Clears any pending or shown Glide image on the icon and thumbnail of a recycled cell, so
        // a reused cell does not show an image meant for another item. The cast assumes every
        // holder FilesAdapter creates is a FileViewHolder.
        mRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                FileViewHolder fileViewHolder = (FileViewHolder) holder;
                if (fileViewHolder != null && fileViewHolder.icon != null) {
                    Glide.with(ApplicationDelegate.getContext()).clear(fileViewHolder.icon);
                }
                if (fileViewHolder != null && fileViewHolder.thumbnail != null) {
                    Glide.with(ApplicationDelegate.getContext()).clear(fileViewHolder.thumbnail);
                }
            }
        });

        mAdapter = new FilesAdapter(this, this);
        // Keeps the empty view in step with the item count whenever the adapter reports a full
        // change, an insert or a removal.
        mDataObserver = new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
                FilesFragment.this.updateEmptyView();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                FilesFragment.this.updateEmptyView();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                FilesFragment.this.updateEmptyView();
            }
        };

        // The observer is registered before the adapter is attached and is unregistered in
        // onDestroy.
        mAdapter.registerAdapterDataObserver(mDataObserver);

        mRecyclerView.setAdapter(mAdapter);
        // On a fresh start the persisted mode is read, defaulting to 1 (tile). After recreation,
        // the value Icepick saved wins.
        if (savedInstanceState == null) {
            mLastViewMode = GlobalSettings.read("file_view_mode", 1);
        } else {
            Icepick.restoreInstanceState(this, savedInstanceState);
        }
        // Either switch method writes the chosen mode back to GlobalSettings and installs a fresh
        // layout manager.
        if (mLastViewMode == 1) {
            switchToTileMode();
        } else {
            switchToListMode();
        }

        // After recreation the FragmentManager may still hold the option dialog. It is pointed at
        // this new fragment instance so that a row tap still reaches onItemClick.
        if (savedInstanceState != null) {
            FileOptionDialog optionDialog = (FileOptionDialog) FragmentUtil.findFragmentByTag(super.getFragmentManager(), "file_option_dlg");
            if (optionDialog != null) {
                optionDialog.setOnItemClickListener(this);
            }
        }

        // The import fragment is added only on first creation; after recreation the existing child
        // is looked up by container id instead. In both cases getParentFragment() is cast to
        // OnFileImportEntryListener, so the parent must implement it or the cast throws
        // ClassCastException.
        if (savedInstanceState == null && mFileImportFragment == null) {
            Bundle args = new Bundle();
            args.putString("REQUEST_FROM", "FILES");
            mFileImportFragment = FileImportFragment.newInstance((FileImportFragment.OnFileImportEntryListener) getParentFragment());
            FragmentUtil.addFragmentById(getChildFragmentManager(), mFileImportFragment, args, R.id.add_page_container);
        } else {
            mFileImportFragment = (FileImportFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.add_page_container);
            if (mFileImportFragment != null) {
                mFileImportFragment.setOnFileImportEntryListener((FileImportFragment.OnFileImportEntryListener) getParentFragment());
            }
        }

        mBtnCancel = (Button) view.findViewById(R.id.btn_cancel);
        mBtnCancel.setOnClickListener(this);
        mBtnDelete = (Button) view.findViewById(R.id.btn_file_delete);
        mBtnDelete.setOnClickListener(this);
        // The same flag also controls the Delete entry in showFileOptions, so the delete toolbar
        // button and the delete menu entry always appear or hide together.
        if (!Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
            mBtnDelete.setVisibility(View.GONE);
        }

        mBtnMove = (Button) view.findViewById(R.id.btn_file_move);
        mBtnMove.setOnClickListener(this);

        mBtnGroup = (Button) view.findViewById(R.id.btn_file_group);
        mBtnGroup.setOnClickListener(this);

        mBtnShare = (Button) view.findViewById(R.id.btn_file_share);
        mBtnShare.setOnClickListener(this);
        // Branding controls both this button and the Share entry in the per-item options menu.
        if (!Branding.getInstance().hasShareOption()) {
            mBtnShare.setVisibility(View.GONE);
        }

        mBtnRotate = (Button) view.findViewById(R.id.btn_file_rotate);
        mBtnRotate.setOnClickListener(this);

        // The presenter is told about the view only after every widget exists, so any callback it
        // makes into this fragment finds them all in place.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    /**
     * Called back by AlertDialogFragment for dialogs built with setView(this); the tag decides the
     * content. Every editable dialog uses dialog_with_edit, whose R.id.editText onClickPositive
     * reads back. Message-only dialogs get null.
     */
    @Override
    public View getView(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("create_folder_dlg".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText etFolderName = (EditText) view.findViewById(R.id.editText);
            etFolderName.setHint(R.string.Enter_Folder_Name);
            return view;
        } else if ("create_todo_dlg".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            return inflater.inflate(R.layout.dialog_with_edit, null);
        } else if ("rename_file_dlg".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText etName = (EditText) view.findViewById(R.id.editText);
            // Pre-fills the current name that showRenameDialog stored under "defaultText", and
            // selects it all so that typing replaces it.
            etName.setText(dialog.getArguments().getString("defaultText"));
            etName.selectAll();
            return view;
        } else if ("merge_file_dlg".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText etName = (EditText) view.findViewById(R.id.editText);
            etName.setHint(R.string.Input_File_Name);
            return view;
        }
        return null;
    }

    /**
     * Acts on the dialog by its tag. The target entities are rebuilt from the VO extras as new
     * BinderFile, BinderFolder or BinderPage objects with only id and objectId set; those two
     * fields are all the presenter receives to identify the item.
     */
    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("create_folder_dlg".equals(tag)) {
            EditText etFolderName = (EditText) dialog.getDialog().findViewById(R.id.editText);
            String folderName = etFolderName.getText().toString();
            // An empty folder name is ignored without a message, but the soft keyboard is hidden
            // in either case.
            if (!TextUtils.isEmpty(folderName) && mPresenter != null) {
                mPresenter.createFolder(folderName);
            }
            UIDevice.hideSoftKeyboard(getActivity(), etFolderName);
        } else if ("create_todo_dlg".equals(tag)) {
            EditText etTodoName = (EditText) dialog.getDialog().findViewById(R.id.editText);
            String todoName = etTodoName.getText().toString();
            if (!TextUtils.isEmpty(todoName) && mPresenter != null) {
                // Attaching is a two-step process. The to-do item is created first, and only in
                // its completion callback is the originating file or page, taken from the dialog's
                // "entity" extra, added as an attachment. A failure is only logged.
                mPresenter.addTodoItem(todoName, new Interactor.Callback<BinderTodo>() {

                    @Override
                    public void onCompleted(BinderTodo response) {
                        UIDevice.showLongToast(getActivity(), R.string.New_To_Do_added);
                        if (mPresenter != null && response != null) {
                            // showCreateTodoDialog stores either a BinderFileVO or a BinderPageVO.
                            // Any other value, or a missing extra, creates the to-do item with no
                            // attachment.
                            Object entity = Parcels.unwrap(dialog.getArguments().getParcelable("entity"));
                            if (entity instanceof BinderFileVO) {
                                List<EntityBase> attachments = new ArrayList<>();
                                BinderFile file = new BinderFile();
                                file.setId(((EntityVO) entity).getItemId());
                                file.setObjectId(((EntityVO) entity).getObjectId());
                                attachments.add(file);
                                mPresenter.addTodoAttachments(response, attachments);
                            } else if (entity instanceof BinderPageVO) {
                                List<EntityBase> attachments = new ArrayList<>();
                                BinderPage page = new BinderPage();
                                page.setId(((BinderPageVO) entity).getItemId());
                                page.setObjectId(((BinderPageVO) entity).getObjectId());
                                attachments.add(page);
                                mPresenter.addTodoAttachments(response, attachments);
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        logger.error("addTodoItem(), errorCode={}, message={}", errorCode, message);
                    }
                });
            }

            UIDevice.hideSoftKeyboard(getActivity(), etTodoName);
        } else if ("delete_file_dlg".equals(tag)) {
            if (mPresenter != null) {
                // Three argument shapes reach this branch. "entity" is one file or folder from
                // showDeleteDialog, "files" comes from deleteSelectedFiles, and "pages" comes from
                // deleteSelectedPages. Only the two multi-select shapes also leave edit mode.
                if (dialog.getArguments().containsKey("entity")) {
                    Object entity = Parcels.unwrap(dialog.getArguments().getParcelable("entity"));
                    if (entity instanceof BinderFileVO) {
                        BinderFile file = new BinderFile();
                        file.setId(((BinderFileVO) entity).getItemId());
                        file.setObjectId(((BinderFileVO) entity).getObjectId());
                        mPresenter.deleteFiles(Arrays.asList(file));
                    } else if (entity instanceof BinderFolderVO) {
                        BinderFolder folder = new BinderFolder();
                        folder.setId(((BinderFolderVO) entity).getItemId());
                        folder.setObjectId(((BinderFolderVO) entity).getObjectId());
                        mPresenter.deleteFolder(folder);
                    }
                } else if (dialog.getArguments().containsKey("files")) {
                    Object entity = Parcels.unwrap(dialog.getArguments().getParcelable("files"));
                    // Parcels.unwrap returns the list that was wrapped; the element type is
                    // assumed from the key, so the cast is unchecked.
                    if (entity instanceof ArrayList) {
                        ArrayList<BinderFileVO> values = (ArrayList<BinderFileVO>) entity;
                        List<BinderFile> files = new ArrayList<>();
                        for (BinderFileVO item : values) {
                            BinderFile file = new BinderFile();
                            file.setId(item.getItemId());
                            file.setObjectId(item.getObjectId());
                            files.add(file);
                        }
                        mPresenter.deleteFiles(files);
                    }
                    // exit edit mode
                    cancelButtonPressed();
                } else if (dialog.getArguments().containsKey("pages")) {
                    Object entity = Parcels.unwrap(dialog.getArguments().getParcelable("pages"));
                    if (entity instanceof ArrayList) {
                        ArrayList<BinderPageVO> values = (ArrayList<BinderPageVO>) entity;
                        List<BinderPage> pages = new ArrayList<>();
                        for (BinderPageVO item : values) {
                            BinderPage file = new BinderPage();
                            file.setId(item.getItemId());
                            file.setObjectId(item.getObjectId());
                            pages.add(file);
                        }
                        mPresenter.deletePages(pages);
                    }
                    // exit edit mode
                    cancelButtonPressed();
                }
            }
        } else if ("rename_file_dlg".equals(tag)) {
            EditText etName = (EditText) dialog.getDialog().findViewById(R.id.editText);
            String name = etName.getText().toString();
            if (!TextUtils.isEmpty(name) && mPresenter != null) {
                Object entity = Parcels.unwrap(dialog.getArguments().getParcelable("entity"));
                if (entity instanceof BinderFileVO) {
                    BinderFile file = new BinderFile();
                    file.setId(((EntityVO) entity).getItemId());
                    file.setObjectId(((EntityVO) entity).getObjectId());
                    mPresenter.renameFile(file, name);
                } else if (entity instanceof BinderFolderVO) {
                    BinderFolder folder = new BinderFolder();
                    folder.setId(((BinderFolderVO) entity).getItemId());
                    folder.setObjectId(((BinderFolderVO) entity).getObjectId());
                    mPresenter.renameFolder(folder, name);
                }
            }
        } else if ("merge_file_dlg".equals(tag)) {
            EditText etName = (EditText) dialog.getDialog().findViewById(R.id.editText);
            String name = etName.getText().toString();
            if (name != null) {
                name = name.trim();
            }
            if (!TextUtils.isEmpty(name)) {
                if (dialog.getArguments().containsKey("files")) {
                    ArrayList<BinderFileVO> values = (ArrayList<BinderFileVO>) Parcels.unwrap(dialog.getArguments().getParcelable("files"));
                    if (values != null) {
                        List<BinderFile> files = new ArrayList<>();
                        for (BinderFileVO item : values) {
                            BinderFile file = new BinderFile();
                            file.setId(item.getItemId());
                            file.setObjectId(item.getObjectId());
                            files.add(file);
                        }
                        mPresenter.mergeFiles(files, name);
                    }
                } else if (dialog.getArguments().containsKey("pages")) {
                    ArrayList<BinderPageVO> values = (ArrayList<BinderPageVO>) Parcels.unwrap(dialog.getArguments().getParcelable("pages"));
                    if (values != null) {
                        List<BinderPage> pages = new ArrayList<>();
                        for (BinderPageVO item : values) {
                            BinderPage page = new BinderPage();
                            page.setId(item.getItemId());
                            page.setObjectId(item.getObjectId());
                            pages.add(page);
                        }
                        mPresenter.mergePages(pages, name);
                    }
                }
            }
            cancelButtonPressed();
        } else if ("cancel_uploading_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle bundle = dialog.getArguments();
                String objectId = bundle.getString("objectId");
                String itemId = bundle.getString("itemId");
                BinderFile file = new BinderFile();
                file.setObjectId(objectId);
                file.setId(itemId);
                mPresenter.cancelUploadingFile(file);
            }
        }
    }

    /**
     * Enables the edit toolbar from the current selection. In the pages panel, group needs at
     * least two pages and rotate needs any page. In the files list, both group and rotate need
     * every selected file to have pages. Share, delete and rotate also need write access, while
     * move needs only a selection because its popup also offers copy. For example, two selected
     * pages enable group, but one selected page leaves it disabled.
     */
    private void updateActionButtons() {
        boolean hasSelectedItems = false;
        boolean canGroupForSelectedFiles = false;
        boolean canRotate = false;
        if (this.isShowingPages()) {
            if (mMultiPagesContainer != null) {
                RecyclerView pagesView = mMultiPagesContainer.getRecyclerView();
                if (pagesView != null) {
                    RecyclerView.Adapter adapter = pagesView.getAdapter();
                    if (adapter instanceof MultiPagesAdapter) {
                        List<BinderPage> selectedPages = ((MultiPagesAdapter) adapter).getSelectedPages();
                        if (selectedPages != null) {
                            hasSelectedItems = !selectedPages.isEmpty();
                            canGroupForSelectedFiles = selectedPages.size() > 1;
                            canRotate = hasSelectedItems;
                        }
                    }
                }
            }
        } else {
            if (mAdapter != null) {
                List<BinderFile> selectedFiles = mAdapter.getSelectedFiles();
                if (selectedFiles != null) {
                    hasSelectedItems = !selectedFiles.isEmpty();
                    canGroupForSelectedFiles = canGroupFiles(selectedFiles);
                    canRotate = !selectedFiles.isEmpty() && canGroupForSelectedFiles;
                }
            }
        }
        if (mBtnMove != null) {
            mBtnMove.setEnabled(hasSelectedItems);
        }
        if (mBtnGroup != null) {
            mBtnGroup.setEnabled(canGroupForSelectedFiles);
        }
        if (mBtnShare != null) {
            mBtnShare.setEnabled((mPresenter != null && mPresenter.canWrite()) && hasSelectedItems);
        }
        if (mBtnDelete != null) {
            mBtnDelete.setEnabled((mPresenter != null && mPresenter.canWrite()) && hasSelectedItems);
        }
        if (mBtnRotate != null) {
            mBtnRotate.setEnabled((mPresenter != null && mPresenter.canWrite()) && hasSelectedItems && canRotate);
        }
    }

    /**
     * Returns false for a null or empty list and for any file whose page count is 0; null entries
     * are skipped. For example, files with 3 pages and 0 pages give false, while files with 3
     * pages and 1 page give true.
     */
    private boolean canGroupFiles(List<BinderFile> files) {
        if (files == null || files.isEmpty()) return false;

        boolean canGroupForSelectedFiles = true;
        for (BinderFile file : files) {
            if (file == null) continue;
            if (file.getPageCount() == 0) {
                canGroupForSelectedFiles = false;
                break;
            }
        }

        return canGroupForSelectedFiles;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Builds the per-item menu as menu id to string id. For files: Move (write access), Copy, and
     * Copy address when the first page has a geo address. With write access also: Share
     * (branding), To-do as 4, Rotate as 5, Rename, and Delete (flag). Folders get only Share,
     * Rename and Delete, all of which need write access.
     */
    private void showFileOptions(DecoratedFile wrapper) {
        if (wrapper == null || wrapper.getSource() == null)
            return;

        BinderFile file = null;
        if (wrapper.getSource() instanceof BinderFile) {
            file = (BinderFile) wrapper.getSource();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(wrapper.getName());

        SparseIntArray ids = new SparseIntArray();

        boolean canWrite = (mPresenter != null && mPresenter.canWrite());
        if (!wrapper.isFolder()) {
            if (canWrite) {
                ids.put(MENU_ID_MOVE_TO, R.string.Move_to);
            }
            ids.put(MENU_ID_COPY_TO, R.string.Copy_to);
            if (file != null) {
                // Geo Address
                String address = BinderPageUtil.getGeoLocationAddress(file.getFirstPage());
                if (!TextUtils.isEmpty(address)) {
                    ids.put(MENU_ID_COPY_ADDRESS, R.string.copy_address);
                }
            }
        }
        if (canWrite) {
            if (Branding.getInstance().hasShareOption()) {
                ids.put(MENU_ID_SHARE, R.string.Share);
            }
            if (!wrapper.isFolder()) {
                if (Branding.getInstance().hasTodo()) {
                    ids.put(4, R.string.Add_a_To_Do);
                }

                if (file != null && BinderPageUtil.canRotate(file.getFirstPage())) {
                    ids.put(5, R.string.Rotate);
                }

            }

            ids.put(MENU_ID_RENAME, wrapper.isFolder() ? R.string.Rename_Folder : R.string.Rename_File);

            if (Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content))
                ids.put(MENU_ID_DELETE, wrapper.isFolder() ? R.string.Delete_Folder : R.string.Delete_File);
        }

        boolean canSaveToAlbum = false;
        if (file != null) {
            canSaveToAlbum = BinderPageUtil.canSaveToAlbum(file.getPages());
        }

        BinderResource res = wrapper.getOriginalResource();
        // Download, id 8, needs an original resource or album-saveable pages, plus the download
        // manager, write access and the download feature all at once.
        if ((res != null || canSaveToAlbum) && UIDevice.isDownloadManagerEnabled(getActivity()) && canWrite && MXUIFeatureConfig.hasDownload()) {
            ids.put(8, R.string.Download);
        }

        ArrayAdapter<String> arrayAdapter = AndroidUtils.createArrayAdapter(getActivity(), ids);
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The menu id is read back from the adapter's item id rather than from the row
                // index, because entries vary. Folder and file menus then go to separate handlers.
                int id = (int) arrayAdapter.getItemId(which);
                if (wrapper.isFolder()) {
                    FilesFragment.this.onFolderMenuItemClick(wrapper, id);
                } else {
                    FilesFragment.this.onFileMenuItemClick(wrapper, id);
                }
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Move and copy wrap the single file in a one-item list, so they reuse the multi-select paths.
     * Id 8 stores the file in mDownloadFile before onDownloadRes, so it survives a permission
     * round trip.
     */
    private void onFileMenuItemClick(DecoratedFile wrapper, int which) {
        BinderFile file = null;
        if (wrapper.getSource() instanceof BinderFile) {
            file = (BinderFile) wrapper.getSource();
        }
        switch (which) {
            case MENU_ID_MOVE_TO:
                if (file != null) {
                    List<BinderFile> files = new ArrayList<>();
                    files.add(file);
                    moveFiles(files);
                }
                break;

            case MENU_ID_COPY_TO:
                if (file != null) {
                    List<BinderFile> files = new ArrayList<>();
                    files.add(file);
                    copyFiles(files);
                }
                break;
            case MENU_ID_COPY_ADDRESS:
                if (file != null) {
                    BinderPageUtil.onCopyAddress(file.getFirstPage());
                }
                break;
            case (MENU_ID_SHARE):
                onMenuShare(wrapper);
                break;
            case 4:
                showCreateTodoDialog(wrapper);
                break;
            case 5:
                rotateFile(wrapper);
                break;
            case (MENU_ID_RENAME):
                showRenameDialog(wrapper);
                break;
            case (MENU_ID_DELETE):
                showDeleteDialog(wrapper);
                break;
            case 8:
                if (file != null) {
                    mDownloadFile = file;
                    onDownloadRes();
                }
                break;
            case 9:
                saveToAlbum(wrapper);
                break;
            default:
                break;
        }
    }

    /**
     * Starts a download of mDownloadFile, which must be set first (menu item 8 does this). A true
     * result from AndroidUtils.isPermissionDenied leads to a permission request through the
     * delegate, so it is treated as "storage permission still missing". Without a delegate,
     * nothing happens and the file stays pending.
     */
    public void onDownloadRes() {
        // Both branches request the same permission with code 118, the code
        // onRequestPermissionsResult checks for. The rationale check changes only whether a log
        // line is written.
        if (AndroidUtils.isPermissionDenied(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                logger.info("Request <WRITE_EXTERNAL_STORAGE> permission");
                if (mDelegate != null) {
                    mDelegate.requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 118);
                }
            } else {
                if (mDelegate != null) {
                    mDelegate.requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 118);
                }
            }
        } else {
            if (mDownloadFile == null) return;
            // The presenter must also implement PageElementsDataProvider, or this cast throws.
            // DownloadUtils calls back with either a single resource or a page list. Either way a
            // download URL is requested from the presenter, and the pending file is cleared.
            DownloadUtils.downloadByFile(getActivity(), (PageElementsDataProvider) mPresenter, mDownloadFile, new DownloadUtils.OnDownloadCallback() {
                @Override
                public void onDownloadResource(String url, BinderResource resource) {
                    if (mPresenter != null) {
                        mPresenter.requestDownloadUrl(url, resource);
                    }
                    mDownloadFile = null;
                }

                @Override
                public void onDownloadPages(String url, List<BinderPage> pages, boolean isOriginal) {
                    if (mPresenter != null) {
                        mPresenter.requestDownloadUrl(url, pages, isOriginal);
                    }
                    mDownloadFile = null;
                }
            });
        }
    }

    @Override
    public void onRequestDownloadUrlSuccess(String downloadUrl, String subPath) {
        // Hands the resolved URL to DownloadUtils together with the sub-path the presenter chose.
        DownloadUtils.download(getActivity(), Uri.parse(downloadUrl.toString()), subPath);
    }

    @Override
    public void onRequestDownloadUrlFailed(int errorCode, String message) {

    }

    /**
     * Only file sources are rotated; a folder or a null wrapper does nothing.
     */
    private void rotateFile(DecoratedFile wrapper) {
        if (wrapper != null) {
            EntityBase entity = wrapper.getSource();
            if (entity instanceof BinderFile && mPresenter != null) {
                mPresenter.rotateFile((BinderFile) entity);
            }
        }
    }

    /**
     * Both buttons report to this fragment. The entity VO in the extras lets onClickPositive
     * attach this item once the new to-do item exists; a source that is neither file nor page
     * leaves "entity" unset.
     */
    private void showCreateTodoDialog(DecoratedFile wrapper) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Add_a_To_Do_item);
        builder.setView(this);
        builder.setPositiveButton(R.string.Done, this);
        builder.setNegativeButton(R.string.cancel, this);
        Bundle extras = new Bundle();
        EntityBase inner = wrapper.getSource();
        if (inner instanceof BinderFile) {
            BinderFileVO value = new BinderFileVO();
            value.setItemId(inner.getId());
            value.setObjectId(inner.getObjectId());
            extras.putParcelable("entity", Parcels.wrap(value));
        } else if (inner instanceof BinderPage) {
            BinderPageVO value = new BinderPageVO();
            value.setItemId(inner.getId());
            value.setObjectId(inner.getObjectId());
            extras.putParcelable("entity", Parcels.wrap(value));
        }
        builder.setExtras(extras);
        super.showDialog(builder.create(), "create_todo_dlg");
    }

    /**
     * Handles only the three ids showFileOptions can offer for a folder; any other id does
     * nothing.
     */
    private void onFolderMenuItemClick(DecoratedFile file, int which) {
        switch (which) {
            case MENU_ID_SHARE:
                onMenuShare(file);
                break;
            case MENU_ID_RENAME:
                showRenameDialog(file);
                break;
            case MENU_ID_DELETE:
                showDeleteDialog(file);
                break;
            default:
                break;
        }
    }

    /**
     * Picks the presenter share call by the type of the wrapped source. A source of any other type
     * is ignored.
     */
    private void onMenuShare(DecoratedFile wrapper) {
        if (wrapper == null) {
            logger.warn("onMenuShare(), no share object.");
            return;
        }

        if (mPresenter != null) {
            EntityBase entity = wrapper.getSource();
            if (entity instanceof BinderFolder) {
                mPresenter.shareFolder((BinderFolder) entity);
            } else if (entity instanceof BinderFile) {
                mPresenter.shareFile((BinderFile) entity);
            }
        }
    }

    /**
     * PageFeedShareHelper is a shared singleton, so it is cleaned of any earlier activity or
     * source before being set up. The activity, data provider and source must all be set before
     * saveToAlbumWithOptions runs. The source is cast to BinderFile, so only file rows fit here.
     */
    private void saveToAlbum(DecoratedFile file) {
        PageFeedShareHelper.getInstance().cleanup();

        PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());

        PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) mPresenter);

        PageFeedShareHelper.getInstance().setSource((BinderFile) file.getSource());

        PageFeedShareHelper.getInstance().saveToAlbumWithOptions();
    }

    @Override
    public void onPreviewClick(BinderPage preview) {
        // Opens the tapped page within this binder's page view.
        if (preview != null)
            Navigator.navigateToPageView(getActivity(), mBinderObject, preview);
    }

    /**
     * Dispatches clicks by view id. The back button and the folder name button both go up one
     * folder level.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_view_mode) {
            toggleViewMode();
        } else if (id == R.id.btn_file_action_menu) {
            // The Integer tag is set in onViewCreated and changed by the add page panel methods. A
            // value of 1 opens the option dialog and 0 closes the panel.
            int action = (Integer) v.getTag();
            if (action == 1) {
                showFileOptionDialog(v);
            } else if (action == 0) {
                hideAddPagePanel();
            }
        } else if (id == R.id.btn_cancel) {
            cancelButtonPressed();
        } else if (id == R.id.btn_file_delete) {
            deleteSelected();
        } else if (id == R.id.btn_back_to_parent) {
            backToParentFolder();
        } else if (id == R.id.btn_file_move) {
            showMoveCopyMenu(v);
        } else if (id == R.id.btn_close_multi_pages) {
            switchContentView(0);
        } else if (id == R.id.btn_file_share) {
            shareSelected();
        } else if (id == R.id.btn_folder_name) {
            backToParentFolder();
        } else if (id == R.id.btn_file_group) {
            mergeSelected();
        } else if (id == R.id.btn_file_rotate) {
            rotateSelected();
        }
    }

    /**
     * Leaves edit mode right after asking for the rotation, whatever was selected.
     */
    private void rotateSelected() {
        if (isShowingPages()) {
            rotatePages();
        } else {
            rotateFiles();
        }

        cancelButtonPressed();
    }

    private void rotatePages() {
        List<BinderPage> selectedPages = getSelectedPages();
        if (selectedPages != null && !selectedPages.isEmpty()) {
            if (mPresenter != null) mPresenter.rotatePages(selectedPages);
        } else {
            logger.warn("rotatePages(), no selected pages");
        }
    }

    private void rotateFiles() {
        List<BinderFile> selectedFiles = getSelectedFiles();
        if (selectedFiles != null && !selectedFiles.isEmpty()) {
            if (mPresenter != null) mPresenter.rotateFiles(selectedFiles);
        } else {
            logger.error("rotateFiles(), no selected files");
        }
    }

    private void mergeSelected() {
        if (this.isShowingPages()) {
            this.mergePages();
        } else {
            this.mergeFiles();
        }
    }

    /**
     * Needs at least two selected pages. Their ids go into the "pages" extra, and the merge itself
     * happens in onClickPositive under "merge_file_dlg" once a file name is entered.
     */
    private void mergePages() {
        List<BinderPage> selectedPages = getSelectedPages();
        if (selectedPages != null && selectedPages.size() >= 2) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.setTitle(R.string.Create_a_New_File);
            builder.setPositiveButton(R.string.Create, this);
            builder.setNegativeButton(R.string.cancel, this);
            builder.setView(this);
            Bundle extras = new Bundle();
            List<BinderPageVO> entities = new ArrayList<>();
            for (BinderPage page : selectedPages) {
                BinderPageVO value = new BinderPageVO();
                value.setItemId(page.getId());
                value.setObjectId(page.getObjectId());
                entities.add(value);
            }
            extras.putParcelable("pages", Parcels.wrap(entities));
            builder.setExtras(extras);
            super.showDialog(builder.create(), "merge_file_dlg");
        } else {
            logger.error("mergePages(), the selected pages count should be over than 2");
        }
    }

    /**
     * Any non-empty selection opens the name dialog here; updateActionButtons is what keeps the
     * group button off unless every selected file has pages.
     */
    private void mergeFiles() {
        List<BinderFile> selectedFiles = getSelectedFiles();
        if (selectedFiles != null && !selectedFiles.isEmpty()) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.setTitle(R.string.Create_a_New_File);
            builder.setPositiveButton(R.string.Create, this);
            builder.setNegativeButton(R.string.cancel, this);
            builder.setView(this);
            Bundle extras = new Bundle();
            List<BinderFileVO> entities = new ArrayList<>();
            for (BinderFile file : selectedFiles) {
                BinderFileVO value = new BinderFileVO();
                value.setItemId(file.getId());
                value.setObjectId(file.getObjectId());
                entities.add(value);
            }
            extras.putParcelable("files", Parcels.wrap(entities));
            builder.setExtras(extras);
            super.showDialog(builder.create(), "merge_file_dlg");
        }
    }

    /**
     * Chooses pages or files by which panel is visible and passes the selection on, even when it
     * is empty.
     */
    private void shareSelected() {
        if (this.isShowingPages()) {
            List<BinderPage> selectedPages = getSelectedPages();
            if (mPresenter != null) {
                mPresenter.sharePages(selectedPages);
            }
        } else {
            List<BinderFile> selectedFiles = getSelectedFiles();
            if (mPresenter != null) {
                mPresenter.shareFiles(selectedFiles);
            }
        }
    }

    /**
     * Relies on mMultiPagesContainer and its RecyclerView being present. Returns a new empty list
     * if the panel's adapter is not a MultiPagesAdapter.
     */
    private List<BinderPage> getSelectedPages() {
        RecyclerView.Adapter adapter = mMultiPagesContainer.getRecyclerView().getAdapter();
        if (adapter instanceof MultiPagesAdapter) {
            return ((MultiPagesAdapter) adapter).getSelectedPages();
        }
        return new ArrayList<>();
    }

    private List<BinderFile> getSelectedFiles() {
        if (mAdapter != null) {
            return mAdapter.getSelectedFiles();
        }
        return new ArrayList<>();
    }

    /**
     * Handles the popup from showMoveCopyMenu for whichever panel is visible. Copy skips an empty
     * selection, while move passes the list on as is.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        int id = menuItem.getItemId();
        switch (id) {
            case MENU_ID_MOVE_TO:
                if (this.isShowingPages()) {
                    List<BinderPage> pages = getSelectedPages();
                    movePages(pages);
                } else if (mAdapter != null) {
                    List<BinderFile> selectedFiles = mAdapter.getSelectedFiles();
                    moveFiles(selectedFiles);
                }
                break;
            case MENU_ID_COPY_TO:
                if (this.isShowingPages()) {
                    List<BinderPage> pages = getSelectedPages();
                    if (pages != null && !pages.isEmpty()) {
                        copyPages(pages);
                    }
                } else {
                    List<BinderFile> selectedFiles = getSelectedFiles();
                    if (selectedFiles != null && !selectedFiles.isEmpty()) {
                        copyFiles(selectedFiles);
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * The ContextThemeWrapper styles the popup with MXTheme. Move is listed only with write
     * access, while Copy is always offered.
     */
    private void showMoveCopyMenu(View v) {
        Context wrapper = new ContextThemeWrapper(getActivity(), R.style.MXTheme);
        PopupMenu menu = new PopupMenu(wrapper, v);
        menu.setOnMenuItemClickListener(this);
        if (mPresenter != null && mPresenter.canWrite()) {
            menu.getMenu().add(0, MENU_ID_MOVE_TO, 0, R.string.Move_to);
        }
        menu.getMenu().add(0, MENU_ID_COPY_TO, 0, R.string.Copy_to);
        menu.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void scrollToBottom() {
        if (mRecyclerView != null && mAdapter != null) {
            // In the add-page flow this brings the last item into view before the panel opens.
            mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
        }
    }

    /**
     * The ids come from FileOptionDialog: 0 adds a file, 1 creates a folder, and 2 and 3 enter
     * selection. A host-supplied listener from MXUICustomizer replaces the built-in add page
     * panel. The upload target is set to this binder first, and the listener is given a new
     * throwaway View.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        switch ((int) id) {
            case 0: {
                View.OnClickListener listener = MXUICustomizer.getAddFileBtnClickedListener();
                if (listener != null) {
                    MXUICustomizer.setResourceUploader(mBinderObject, null);

                    listener.onClick(new View(getActivity()));
                } else {
                    showAddPagePanel();
                }
            }
            break;
            case 1:
                showCreateFolderDialog();
                break;
            case 2:
            case 3:
                // enter edit mode; 3 also selects all items
                mIsEditMode = true;
                if (isShowingPages()) {
                    RecyclerView.Adapter adapter = mMultiPagesContainer.getRecyclerView().getAdapter();
                    if (adapter instanceof MultiPagesAdapter) {
                        ((MultiPagesAdapter) adapter).setSelectable(true);
                        if ((int) id == 3) {
                            ((MultiPagesAdapter) adapter).selectAll();
                        }
                    }
                } else {
                    if (mAdapter != null) {
                        mAdapter.setSelectable(true);
                        if ((int) id == 3) {
                            mAdapter.selectAll();
                        }
                    }
                }
                // Shows the edit toolbar, which also recalculates which of its buttons are
                // enabled.
                switchToolbar(1);
                break;
        }
    }

    private boolean isShowingPages() {
        // True only while the content flipper shows child 1, the page group panel.
        return (mContentFlipper != null && mContentFlipper.getDisplayedChild() == 1);
    }

    @Override
    public void cancelButtonPressed() {
        // Turns selection off on whichever adapter is visible, so a selection kept in the hidden
        // adapter is left as is. The switch back to toolbar 0 also refreshes the buttons.
        mIsEditMode = false;
        if (isShowingPages()) {
            RecyclerView.Adapter adapter = mMultiPagesContainer.getRecyclerView().getAdapter();
            if (adapter instanceof MultiPagesAdapter) {
                ((MultiPagesAdapter) adapter).setSelectable(false);
            }
        } else {
            if (mAdapter != null) {
                mAdapter.setSelectable(false);
            }
        }
        switchToolbar(0);
    }

    private void showFileOptionDialog(View v) {
        FragmentManager fm = super.getFragmentManager();
        // The Add file and New folder entries are offered only while the files list is visible.
        // Write access and whether the list holds any files are each passed twice to
        // FileOptionDialog.
        boolean hasFiles = (mAdapter != null && mAdapter.hasFiles());
        boolean canWrite = (mPresenter != null && mPresenter.canWrite());
        boolean showAddFile = !isShowingPages();
        boolean showNewFolder = !isShowingPages();
        boolean isFilesView = !isShowingPages();
        FileOptionDialog optionDialog = FileOptionDialog.newInstance(
                canWrite, canWrite,
                hasFiles, hasFiles,
                showAddFile, showNewFolder,
                isFilesView);

        // Rows chosen in the dialog come back through onItemClick. onViewCreated sets this
        // listener again if the dialog outlives a recreation.
        optionDialog.setOnItemClickListener(this);
        optionDialog.show(fm, "file_option_dlg");
    }

    private void toggleViewMode() {
        // Flips between 0 (list) and 1 (tile). Each switch method also persists the new mode.
        if (mLastViewMode == 0) {
            mLastViewMode = 1;
            switchToTileMode();
        } else {
            mLastViewMode = 0;
            switchToListMode();
        }
    }

    /**
     * Content comes from getView under "create_folder_dlg", and the folder is created in
     * onClickPositive.
     */
    private void showCreateFolderDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Folder_Name);
        builder.setView(this);
        builder.setPositiveButton(R.string.Done, this);
        builder.setNegativeButton(R.string.cancel, this);
        super.showDialog(builder.create(), "create_folder_dlg");
    }

    /**
     * Resets the action button's tag to 1 and its icon to the menu icon, and returns to the normal
     * toolbar.
     */
    private void hideAddPagePanel() {
        if (mAddPageContainer != null)
            mAddPageContainer.setVisibility(View.GONE);

        if (mBtnActionMenu != null) {
            mBtnActionMenu.setTag(1);
            mBtnActionMenu.setImageResource(R.drawable.file_action_menu);
        }
        switchToolbar(0);
    }

    /* Add Page Panel */
    private void showAddPagePanel() {
        // Brings the end of the list into view first, then sets tag 0 so that the next tap on the
        // action button closes the panel.
        scrollToBottom();
        if (mAddPageContainer != null) {
            mAddPageContainer.setVisibility(View.VISIBLE);
        }

        if (mBtnActionMenu != null) {
            mBtnActionMenu.setTag(0);
            mBtnActionMenu.setImageResource(R.drawable.add_page_close);
        }
    }

    /**
     * Each call installs a new LinearLayoutManager and adds the divider decoration that tile mode
     * removes.
     */
    private void switchToListMode() {
        GlobalSettings.write("file_view_mode", 0);

        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.addItemDecoration(mDividerDecoration);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        if (mAdapter != null) {
            mAdapter.setFileViewMode(FilesAdapter.FileViewMode.LIST);
        }
        mBtnViewMode.setImageResource(R.drawable.file_action_thumb);
        scrollToBottom();
    }

    private void switchToTileMode() {
        GlobalSettings.write("file_view_mode", 1);

        // The column count comes from a resource. Through the span lookup, a header row spans
        // every column while other rows take one; with 3 columns, a header takes span 3 and each
        // file takes span 1.
        mGridLayoutManager = new GridLayoutManager(getActivity(), ApplicationDelegate.getInteger(R.integer.pages_thumb_grid_columns));
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // headers take the whole row
                if (mAdapter != null && !mAdapter.isHeader(position)) {
                    return 1;
                }
                return mGridLayoutManager.getSpanCount();
            }
        });
        // Dividers are drawn only in list mode, so the decoration is taken off here.
        mRecyclerView.removeItemDecoration(mDividerDecoration);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        if (mAdapter != null) {
            mAdapter.setFileViewMode(FilesAdapter.FileViewMode.TILE);
        }
        mBtnViewMode.setImageResource(R.drawable.file_action_list);
        scrollToBottom();
    }

    @Override
    public void onDestroy() {
        // Stops the empty-view observer, releases the presenter, and clears the shared
        // PageFeedShareHelper, which may still hold this fragment's activity.
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mDataObserver);
        }

        if (mPresenter != null) {
            mPresenter.cleanup();
            mPresenter = null;
        }

        PageFeedShareHelper.getInstance().cleanup();

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The adapter is emptied and the presenter is told the view is gone. The presenter itself
        // lives on until onDestroy.
        if (mAdapter != null) {
            mAdapter.clear();
        }
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void navigateTo(BinderFolder folder) {
        //update import fragment's request data
        if (mFileImportFragment != null) {
            mFileImportFragment.setCurrentFolder(folder);
        }

        if (mBackToParent != null) {
            if ((folder != null) && (mBackToParent.getVisibility() != View.VISIBLE)) {
                mBackToParent.setVisibility(View.VISIBLE);
                mBackToParent.startAnimation(mSlideInAnim);
            } else if (folder == null) {
                mBackToParent.setVisibility(View.GONE);
                mBackToParent.startAnimation(mSlideOutAnim);
            }
        }

        if (mBtnFolderName != null) {
            // The folder name button fades in or out to match, and shows an empty string at the
            // top level.
            mBtnFolderName.setVisibility(folder != null ? View.VISIBLE : View.GONE);
            if (mBtnFolderName.getVisibility() == View.VISIBLE) {
                mBtnFolderName.startAnimation(mFadeInAnim);
            } else {
                mBtnFolderName.startAnimation(mFadeOutAnim);
            }
            mBtnFolderName.setText(folder == null ? "" : folder.getName());
        }
    }

    @Override
    public void setListItems(List<BinderFolder> folders, List<BinderFile> files) {
        if (mAdapter != null) {
            mAdapter.clear();
            if (folders != null) {
                for (BinderFolder folder : folders) {
                    mAdapter.add(folder);
                }
            }
            if (files != null) {
                for (BinderFile file : files) {
                    mAdapter.add(file);
                }
            }
            mAdapter.sort();
        }
    }

    @Override
    public void notifyFolderItemsAdded(List<BinderFolder> folders) {
        if (folders != null) {
            if (mAdapter != null) {
                for (BinderFolder folder : folders) {
                    if (canUpdateFolder(folder)) {
                        mAdapter.add(folder);
                        mAdapter.sort();
                    }
                }
            }
        }
    }

    @Override
    public void notifyFolderItemsUpdated(List<BinderFolder> folders) {
        if (folders != null) {
            if (mAdapter != null) {
                for (BinderFolder folder : folders) {
                    if (canUpdateFolder(folder)) {
                        mAdapter.update(folder);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void notifyFolderItemsDeleted(List<BinderFolder> folders) {
        if (folders != null) {
            if (mAdapter != null) {
                for (BinderFolder folder : folders) {
                    if (canUpdateFolder(folder)) {
                        mAdapter.remove(folder);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void notifyFilesItemsAdded(List<BinderFile> files) {
        if (files != null) {
            if (mAdapter != null) {
                for (BinderFile file : files) {
                    if (canUpdateFile(file)) {
                        DecoratedFile item = mAdapter.getItem(file);
                        if (item == null) {
                            mAdapter.add(file);
                        }
                    }
                }
                mAdapter.sort();
            }
        }
    }

    @Override
    public void notifyFilesItemsUpdated(List<BinderFile> files) {
        if (files != null) {
            if (mAdapter != null) {
                for (BinderFile file : files) {
                    if (canUpdateFile(file)) {
                        if (isShowingPages()) {
                            reloadPageGroup(file);
                        }
                        mAdapter.update(file);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void notifyFilesOrderUpdated() {
        if (mAdapter != null)
            mAdapter.sort();
    }

    @Override
    public void notifyFolderChanged(BinderFolder oldFolder, BinderFolder newFolder) {
        if (isShowingPages()) {
            Object tag = mMultiPagesContainer.getTag();
            if (tag instanceof BinderFile) {
                BinderFile file = (BinderFile) tag;
                BinderFolder parent = file.getParent();
                if (parent != null && parent.equals(oldFolder)) {
                    switchContentView(0); /*show files view*/
                }
            }
        }
    }

    @Override
    public <T> void onFileFolderRequestPublicViewUrlSuccess(T entity, String viewUrl,
                                                            String pictureUrl, String downloadUrl) {
        if (mPresenter != null && !mPresenter.handleShareResource(viewUrl, pictureUrl, downloadUrl)) {
            PageFeedShareHelper.getInstance().cleanup();

            PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());

            PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) mPresenter);

            // Show Dialog
            if (entity instanceof BinderFolder) {
                PageFeedShareHelper.getInstance().setSource((BinderFolder) entity);
                PageFeedShareHelper.getInstance().showPublicLinkOptions(viewUrl, 3);
            } else if (entity instanceof BinderFile) {
                PageFeedShareHelper.getInstance().setSource((BinderFile) entity);
                PageFeedShareHelper.getInstance().showShareOptions(true,
                        BinderFileUtil.hasAnnotations((PageElementsDataProvider) mPresenter, (BinderFile) entity), viewUrl, 3);
            } else if (entity instanceof List) {
                PageFeedShareHelper.getInstance().setSource((List) entity);
                PageFeedShareHelper.getInstance().showShareOptions(true, false, viewUrl, 3);
            }
        }
    }

    @Override
    public <T> void onFileFolderRequestPublicViewUrlFailed(T entity, int errorCode, String message) {
        if (mPresenter != null && !mPresenter.handleShareResourceFailed(errorCode, message)) {

        }
    }

    @Override
    public void notifyFilesItemsDeleted(List<BinderFile> files) {
        if (files != null) {
            if (mAdapter != null) {
                for (BinderFile file : files) {
                    if (canUpdateFile(file)) {
                        mAdapter.remove(file);
                        mAdapter.notifyDataSetChanged();
                    }

                    // if current open file deleted, close page group view.
                    if (isShowingPages() && mMultiPagesContainer != null) {
                        Object viewTag = mMultiPagesContainer.getTag();
                        if (viewTag instanceof BinderFile) {
                            BinderFile openedFile = (BinderFile) viewTag;
                            if (openedFile != null && openedFile.equals(file)) {
                                switchContentView(0);/*show files view*/
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void showProgress() {
        if (mProgressBar != null)
            mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        if (mProgressBar != null)
            mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Back is handled in this order: close the add page panel, then go up one folder; true means
     * it was consumed. The presenter must also implement FilesDataProvider for the folder check.
     * At the top level false is returned, so the host handles back.
     */
    public boolean onBackPressed() {
        if (mAddPageContainer != null && mAddPageContainer.getVisibility() == View.VISIBLE) {
            hideAddPagePanel();
            return true;
        }

        if (mPresenter != null && ((FilesDataProvider) mPresenter).getCurrentFolder() != null) {
            backToParentFolder();
            return true;
        }

        return false;
    }

    /**
     * The presenter keeps the files to copy while the user picks a target, which is a binder
     * chooser when branding allows other binders, or else a folder chooser opened directly.
     * getArguments() must be non-null here. "action_id" tells the chooser which copy action to
     * send.
     */
    private void copyFiles(List<BinderFile> files) {
        if (mPresenter != null && files != null) {
            mPresenter.setCopiedFiles(files);
            Bundle args = new Bundle();
            args.putString("sourceBoardId", getSourceBinderId());
            args.putString("action_type", "action_copy");
            args.putBoolean("only_show_folders", true);
            args.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
            args.putBoolean("show_current_binder", true);
            args.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));
            args.putInt("action_id", ActionEvent.ACTION_COPY_FILE_FROM_FILES_TO);
            if (Branding.getInstance().hasCopyMoveToAnotherBinder()) {
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), SelectBinderFragment.class.getName(), args, "select_binder_fragment");
            } else {
                args.putBoolean("arg_jump_to_select_folder_fragment", true);
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), SelectFolderFragment.class.getName(), args, SelectFolderFragment.TAG);
            }
        }
    }

    /**
     * The same flow as copyFiles, for pages, with the "action_copy_pages" type and the page copy
     * action id.
     */
    private void copyPages(List<BinderPage> pages) {
        if (mPresenter != null && pages != null) {
            mPresenter.setCopiedPages(pages);
            Bundle args = new Bundle();
            args.putString("sourceBoardId", getSourceBinderId());
            args.putString("action_type", "action_copy_pages");
            args.putBoolean("only_show_folders", true);
            args.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
            args.putBoolean("show_current_binder", true);
            args.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));
            args.putInt("action_id", ActionEvent.ACTION_COPY_PAGE_FROM_FILES_TO);
            if (Branding.getInstance().hasCopyMoveToAnotherBinder()) {
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), SelectBinderFragment.class.getName(), args, "select_binder_fragment");
            } else {
                args.putBoolean("arg_jump_to_select_folder_fragment", true);
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), SelectFolderFragment.class.getName(), args, SelectFolderFragment.TAG);
            }
        }
    }

    /**
     * Like copyFiles, but the chooser arguments set no create-binder or current-binder flags, and
     * the presenter keeps the files as the ones to move.
     */
    private void moveFiles(List<BinderFile> files) {
        if (mPresenter != null && files != null) {
            mPresenter.setMovedFiles(files);
            Bundle args = new Bundle();
            args.putString("sourceBoardId", getSourceBinderId());
            args.putBoolean("only_show_folders", true);
            args.putString("action_type", "action_move_files");
            args.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));
            args.putInt("action_id", ActionEvent.ACTION_MOVE_FILE_FROM_FILES_TO);
            if (Branding.getInstance().hasCopyMoveToAnotherBinder()) {
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), SelectBinderFragment.class.getName(), args, "select_binder_fragment");
            } else {
                args.putBoolean("arg_jump_to_select_folder_fragment", true);
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), SelectFolderFragment.class.getName(), args, SelectFolderFragment.TAG);
            }
        }
    }

    /**
     * The page form of moveFiles: the presenter keeps the pages, and the chooser gets the
     * "action_move_pages" type.
     */
    private void movePages(List<BinderPage> pages) {
        if (mPresenter != null && pages != null) {
            mPresenter.setMovedPages(pages);
            Bundle args = new Bundle();
            args.putString("sourceBoardId", getSourceBinderId());
            args.putBoolean("only_show_folders", true);
            args.putString("action_type", "action_move_pages");
            args.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));
            args.putInt("action_id", ActionEvent.ACTION_MOVE_PAGE_FROM_FILES_TO);
            if (Branding.getInstance().hasCopyMoveToAnotherBinder()) {
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), SelectBinderFragment.class.getName(), args, "select_binder_fragment");
            } else {
                args.putBoolean("arg_jump_to_select_folder_fragment", true);
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), SelectFolderFragment.class.getName(), args, SelectFolderFragment.TAG);
            }
        }
    }

    /**
     * Deletes pages or files depending on which panel is visible; both ask for confirmation first.
     */
    private void deleteSelected() {
        if (isShowingPages()) {
            deleteSelectedPages();
        } else {
            deleteSelectedFiles();
        }
    }

    /**
     * Nothing happens with an empty selection. Otherwise the page ids go into the "pages" extra,
     * and onClickPositive deletes them and leaves edit mode.
     */
    private void deleteSelectedPages() {
        if (mMultiPagesContainer != null) {
            RecyclerView view = mMultiPagesContainer.getRecyclerView();
            if (view != null) {
                RecyclerView.Adapter adapter = view.getAdapter();
                if (adapter instanceof MultiPagesAdapter) {
                    List<BinderPage> selectedPages = ((MultiPagesAdapter) adapter).getSelectedPages();
                    if (selectedPages != null && !selectedPages.isEmpty()) {
                        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                        builder.setTitle(R.string.Confirm);
                        builder.setMessage(R.string.Do_you_want_to_delete_the_selected_files);
                        builder.setPositiveButton(R.string.Remove, this);
                        builder.setNegativeButton(R.string.cancel, this);
                        Bundle extras = new Bundle();
                        List<BinderPageVO> entities = new ArrayList<>();
                        for (BinderPage page : selectedPages) {
                            BinderPageVO value = new BinderPageVO();
                            value.setItemId(page.getId());
                            value.setObjectId(page.getObjectId());
                            entities.add(value);
                        }
                        extras.putParcelable("pages", Parcels.wrap(entities));
                        builder.setExtras(extras);
                        super.showDialog(builder.create(), "delete_file_dlg");
                    }
                }
            }
        }
    }

    /**
     * The same flow as deleteSelectedPages, with files under the "files" extra.
     */
    private void deleteSelectedFiles() {
        if (mAdapter != null) {
            List<BinderFile> selectedFiles = mAdapter.getSelectedFiles();
            if (selectedFiles != null && !selectedFiles.isEmpty()) {
                AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                builder.setTitle(R.string.Confirm);
                builder.setMessage(R.string.Do_you_want_to_delete_the_selected_files);
                builder.setPositiveButton(R.string.Remove, this);
                builder.setNegativeButton(R.string.cancel, this);
                Bundle extras = new Bundle();
                List<BinderFileVO> entities = new ArrayList<>();
                for (BinderFile file : selectedFiles) {
                    BinderFileVO value = new BinderFileVO();
                    value.setItemId(file.getId());
                    value.setObjectId(file.getObjectId());
                    entities.add(value);
                }
                extras.putParcelable("files", Parcels.wrap(entities));
                builder.setExtras(extras);
                super.showDialog(builder.create(), "delete_file_dlg");
            }
        }
    }

    private void onFolderClick(DecoratedFile wrapper) {
        if (wrapper != null) {
            // Folder rows are assumed to wrap a BinderFolder; the presenter then opens it and
            // reports back through navigateTo and setListItems.
            requestOpenFolder((BinderFolder) wrapper.getSource());
        }
    }

    private void openFile(DecoratedFile wrapper) {
        // Items whose progress is not done cannot be opened. For example, a 5-page file in tile
        // mode opens the pages panel, while a 1-page file, or any file in list mode, opens the
        // page view directly.
        if (wrapper != null && wrapper.isProgressDone()) {
            EntityBase entity = wrapper.getSource();
            if (entity instanceof BinderFile) {
                BinderFile file = (BinderFile) entity;
                List<BinderPage> pages = file.getPages();
                // multi-page files open in the page group view unless in list mode
                if (pages != null && pages.size() > 1 && mLastViewMode != 0) {
                    if (mMultiPagesContainer != null) {
                        // The tag records which file the panel shows; reloadPageGroup,
                        // notifyFolderChanged and notifyFilesItemsDeleted compare incoming items
                        // against it.
                        mMultiPagesContainer.setTag(file);
                        MultiPagesAdapter adapter = new MultiPagesAdapter(pages, this);
                        mMultiPagesContainer.getRecyclerView().setAdapter(adapter);
                        mMultiPagesContainer.setTitle(wrapper.getName());
                        mMultiPagesContainer.setTitlebarColor(wrapper.getFlagColor());
                    }
                    switchContentView(1);
                } else {
                    Navigator.navigateToPageView(getActivity(), mBinderObject, file);
                }
            }
        }
    }

    private void backToParentFolder() {
        // Going up a level is left entirely to the presenter, which reports the new folder back
        // through navigateTo.
        if (mPresenter != null) {
            mPresenter.backToParentFolder();
        }
    }

    private void requestOpenFolder(BinderFolder folder) {
        if (mPresenter != null) {
            mPresenter.openFolder(folder);
        }
    }

    private boolean canUpdateFolder(BinderFolder folder) {
        // A null folder is never applied, and nothing is applied in edit mode, so a selection is
        // not disturbed by changes from the presenter.
        if (folder == null)
            return false;

        return !mIsEditMode;
    }

    private boolean canUpdateFile(BinderFile file) {
        // Same rule as canUpdateFolder, applied to files.
        if (file == null)
            return false;

        return !mIsEditMode;
    }

    private void updateEmptyView() {
        // The empty view appears only when the list has no items and the user has write access. A
        // read-only user with an empty list sees neither the empty view nor any items.
        if (mEmptyView != null && mAdapter != null) {
            boolean emptyViewVisible = (mAdapter.getItemCount() == 0);
            boolean canWrite = (mPresenter != null && mPresenter.canWrite());
            mEmptyView.setVisibility(emptyViewVisible && canWrite ? View.VISIBLE : View.GONE);
        }
    }

    private void showDeleteDialog(DecoratedFile wrapper) {
        // A single file or folder is carried under the "entity" extra, which onClickPositive tells
        // apart from the "files" and "pages" forms.
        if (wrapper == null)
            return;

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Confirm);
        if (wrapper.isFolder()) {
            builder.setMessage(R.string.Do_you_want_to_delete_the_folder);
        } else {
            builder.setMessage(R.string.Do_you_want_to_delete_the_file);
        }
        builder.setPositiveButton(R.string.Remove, this);
        builder.setNegativeButton(R.string.cancel, this);

        Bundle extras = new Bundle();
        EntityBase src = wrapper.getSource();
        if (src instanceof BinderFolder) {
            BinderFolderVO value = new BinderFolderVO();
            value.setItemId(src.getId());
            value.setObjectId(src.getObjectId());
            extras.putParcelable("entity", Parcels.wrap(value));
        } else if (src instanceof BinderFile) {
            BinderFileVO value = new BinderFileVO();
            value.setItemId(src.getId());
            value.setObjectId(src.getObjectId());
            extras.putParcelable("entity", Parcels.wrap(value));
        }
        builder.setExtras(extras);
        super.showDialog(builder.create(), "delete_file_dlg");
    }

    private void showRenameDialog(DecoratedFile wrapper) {
        // Stores the current name as "defaultText" for getView, and the item's ids as the "entity"
        // extra for onClickPositive.
        if (wrapper == null)
            return;

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        if (wrapper.isFolder()) {
            builder.setTitle(R.string.Rename_Folder);
        } else {
            builder.setTitle(R.string.Rename_File);
        }
        builder.setPositiveButton(R.string.Rename, this);
        builder.setNegativeButton(R.string.cancel, this);
        builder.setView(this);
        Bundle extras = new Bundle();
        extras.putString("defaultText", wrapper.getName());
        EntityBase src = wrapper.getSource();
        if (src instanceof BinderFolder) {
            BinderFolderVO value = new BinderFolderVO();
            value.setItemId(src.getId());
            value.setObjectId(src.getObjectId());
            extras.putParcelable("entity", Parcels.wrap(value));
        } else if (src instanceof BinderFile) {
            BinderFileVO value = new BinderFileVO();
            value.setItemId(src.getId());
            value.setObjectId(src.getObjectId());
            extras.putParcelable("entity", Parcels.wrap(value));
        }
        builder.setExtras(extras);
        super.showDialog(builder.create(), "rename_file_dlg");
    }

    private void reloadPageGroup(BinderFile file) {
        // Only acts when the panel shows a file equal to the updated one. The pages reloaded are
        // read from the file stored as the container's tag.
        if (mMultiPagesContainer != null) {
            Object tag = mMultiPagesContainer.getTag();
            if (tag instanceof BinderFile) {
                BinderFile pageGroup = (BinderFile) tag;
                if (pageGroup != null && pageGroup.equals(file)) {
                    RecyclerView recyclerView = mMultiPagesContainer.getRecyclerView();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter instanceof MultiPagesAdapter) {
                        MultiPagesAdapter pagesAdapter = (MultiPagesAdapter) adapter;
                        List<BinderPage> pages = pageGroup.getPages();
                        pagesAdapter.reload(pages);
                    }
                }
            }
        }
    }

    /**
     * Returns null when there are no arguments. Otherwise it reads the binder id from the
     * UserBinderVO argument.
     */
    private String getSourceBinderId() {
        if (getArguments() == null) {
            return null;
        }

        UserBinderVO vo = (UserBinderVO) Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        return vo.toUserBinder().getBinderId();
    }

    @Override
    public void onFileCopySuccess(UserBinder targetBinder) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
        if (mIsEditMode) {
            cancelButtonPressed();
        }
        boolean isCurrentBinder = BinderUtil.isSameUserBinder(targetBinder, getUserBinder());
        if (!isCurrentBinder && mDelegate != null && Flaggr.getInstance().isEnabled(R.bool.enable_jump_after_copy_resource)) {
            mDelegate.openTargetBinderAfterCopied(targetBinder);
        }
    }

    @Override
    public void onFileCopyFailed() {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_copy);
    }

    @Override
    public void onFileMoveSuccess() {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Move_successfully);
        if (mIsEditMode) {
            cancelButtonPressed();
        }
    }

    @Override
    public void onFileMoveFailed() {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_move);
    }

    /**
     * Rebuilds the current UserBinder from the arguments, or returns null without them;
     * onFileCopySuccess compares it with the copy target.
     */
    private UserBinder getUserBinder() {
        if (super.getArguments() != null) {
            UserBinderVO vo = (UserBinderVO) Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
            if (vo != null) {
                UserBinder userBinder = vo.toUserBinder();
                return userBinder;
            }
        }
        return null;
    }

    @Override
    public void addPageButtonClicked() {
        hideAddPagePanel();
    }

    /**
     * Only code 118, the one onDownloadRes uses, is handled. On a grant the download is retried
     * with the file still held in mDownloadFile. On a denial or an empty result the file simply
     * stays pending.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 118:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onDownloadRes();
                }
                break;
            default:
                break;
        }
    }
}
