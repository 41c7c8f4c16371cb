/*
 * Shows a binder's folders and files so the user can walk down into folders, step back up to
 * parents, and pick the open folder as the target of a copy, move or save action. The arguments
 * carry three things: the binder as a wrapped UserBinderVO, the action type that labels the action
 * button, and a flag that changes how the left button behaves at the root. Row clicks and the left
 * button go through loadFiles, which records the folder and asks the presenter to open it. The
 * presenter answers through setListItems and notifyFolderItemsAdded. A null current folder stands
 * for the binder root throughout.
 */
package com.belrazo.binder.ui.chooser.folder;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.FilesAdapter;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.DividerItemDecoration;

import java.util.List;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A fragment shows the folder picker UI
 */
public class SelectFolderFragment extends MvpFragment<SelectFolderPresenter>
    implements View.OnClickListener,
               SimpleBarConfigurationFactory,
               SelectFolderView,
               AlertDialogFragment.ViewDelegate,
               FilesAdapter.OnFileItemClickListener,
               DividerItemDecoration.OnDividerListener {
    public final static String TAG = SelectFolderFragment.class.getName();
    /**
     * onViewCreated reads the value under this key to label the action button. The ACTION_
     * constants below are the values it recognises; any other value, or no value, hides the
     * button.
     */
    public static final String ARG_ACTION_TYPE = "action_type";
    public static final String ACTION_MOVE_FILES = "action_move_files";
    public static final String ACTION_MOVE_PAGES = "action_move_pages";
    public static final String ACTION_COPY = "action_copy";
    public static final String ACTION_SAVE = "action_save";
    public static final String ACTION_SNAP_SCREEN = "action_snap_screen";
    public static final String ACTION_SNAP_PAGE = "action_snap_page";
    public static final String ACTION_COPY_PAGES = "action_copy_pages";
    public static final String ACTION_COPY_FEED_RESOURCE = "action_copy_feed_resource";

    /**
     * Boolean argument that onCreate reads into jumpToSelectFolder.
     */
    public static final String ARG_JUMP_TO_SELECT_FOLDER_FRAGMENT = "arg_jump_to_select_folder_fragment";

    private static Logger logger = LoggerFactory.getLogger(SelectFolderFragment.class);

    /**
     * Folder the list is showing, or null for the binder root. Only loadFiles sets it, and only
     * when a presenter exists; the left button reads it to step up one level.
     */
    private BinderFolder currentFolder = null;
    private RecyclerView recyclerView;
    private SelectFolderAdapter adapter;
    private Button createFolderButton;
    private Button actionButton;
    private Handler handler = new Handler(); // handler of main thread

    /**
     *  Flag read from the arguments. When it is true, the left button is hidden at the root folder
     *  and clicking it at the root closes the UI instead of popping the fragment.
     */
    private boolean jumpToSelectFolder = false;

    private RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
        }
    };

    private TextView emptyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A presenter is created only when the arguments hold a UserBinderVO. It is initialized
        // with a BinderObject that carries nothing but the binder id. Without that argument no
        // presenter is created here, and every later presenter call is skipped by its null check.
        if (super.getArguments() != null) {
            jumpToSelectFolder = super.getArguments().getBoolean(ARG_JUMP_TO_SELECT_FOLDER_FRAGMENT, false);

            UserBinderVO binderVO = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
            if (binderVO != null) {
                UserBinder binder = binderVO.toUserBinder();
                BinderObject binderObject = new BinderObject();
                binderObject.setObjectId(binder.getBinderId());
                mPresenter = new SelectFolderPresenterImpl();
                mPresenter.initialize(binderObject);
            }
        }

        // The adapter is built once per fragment instance, before any view exists; onViewCreated
        // only attaches it to the RecyclerView.
        adapter = new SelectFolderAdapter(this);
        adapter.registerAdapterDataObserver(adapterObserver);
    }

    @Override
    public void onDestroy() {
        // Undoes the observer registration made in onCreate.
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(adapterObserver);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onFileCellClick(View view, int position, long id) {
        if (adapter == null) {
            return;
        }

        final DecoratedFile file = adapter.getItem(position);
        if (file == null) {
            return;
        }

        if (file.isFolder()) {
            // Locate into the specific folder
            openFileFolder(file);
        }
    }


    @Override
    public void onFileInfoClick(View view, int position, long id) {
        // noop
    }

    @Override
    public void onFileUploadCanceled(View view, int position, long id) {
        // noop
    }

    @Override
    public void onFileCellSelected(View view, int position, long id, boolean isSelected) {
        // noop
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The left button steps up one level. With a folder open, it loads that folder's parent,
        // and a null parent means the root. At the root, it pops this fragment, or closes the
        // whole adaptive UI when jumpToSelectFolder is set.
        if (id == R.id.btn_left_text) {
            if (currentFolder != null) {
                loadFiles(currentFolder.getParent());
            } else {
                if (!jumpToSelectFolder) {
                    UIDevice.popFragment(getActivity());
                } else {
                    UIDevice.destroyAdaptiveUI(getActivity());
                }
            }
        } else if (id == R.id.btn_action) {
            // The binder and this fragment's own arguments go to the presenter before the UI
            // closes, so the selected folder is reported while the presenter still holds it.
            if (mPresenter != null) {
                mPresenter.onFolderSelected(getSelectedUserBinder(), super.getArguments());
            }
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (id == R.id.btn_create_new_folder) {
            showCreateFolderDialog();
        } else if (id == R.id.btn_right_text) {
            // Cancel closes the picker with RESULT_CANCELED and no data.
            UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_CANCELED, null);
        }
    }

    /**
     * getView and onClickPositive match on the tag create_folder_dlg, so all three uses must stay
     * equal. This fragment supplies both the dialog body and the button handling.
     */
    private void showCreateFolderDialog() {
        AlertDialogFragment.Builder builer = new AlertDialogFragment.Builder(getActivity());
        builer.setTitle(R.string.Folder_Name);
        builer.setView(this);
        builer.setPositiveButton(R.string.Done, this);
        builer.setNegativeButton(R.string.cancel, this);
        super.showDialog(builer.create(), "create_folder_dlg");
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean forPhone) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Select_Folder);
                actionbar.showDefaultBackButton(R.string.Back);
                if (jumpToSelectFolder) {
                    actionbar.hideLeftButton();
                }
                actionbar.showRightButtonAsBold(R.string.Cancel);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_files, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);

        emptyText = (TextView)view.findViewById(android.R.id.empty);
        // The empty-state text is hidden here and is not shown again anywhere in this class.
        emptyText.setVisibility(View.GONE);

        createFolderButton = (Button)view.findViewById(R.id.btn_create_new_folder);
        // Both buttons take the organisation's branding colour.
        createFolderButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
        createFolderButton.setOnClickListener(this);

        actionButton = (Button)view.findViewById(R.id.btn_action);
        actionButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
        actionButton.setOnClickListener(this);

        // For example, action_copy_pages sets the tag to that string and the label to Copy here.
        // action_snap_page gives Save here. A null action type falls through to the last branch
        // and hides the button.
        String actionType = getActionType();
        if (ACTION_COPY.equals(actionType) || ACTION_COPY_PAGES.equals(actionType) || ACTION_COPY_FEED_RESOURCE.equals(actionType)) {
            actionButton.setTag(actionType);
            actionButton.setText(R.string.Copy_here);
        } else if (ACTION_MOVE_FILES.equals(actionType)) {
            actionButton.setTag(ACTION_MOVE_FILES);
            actionButton.setText(R.string.Move_here);
        } else if (ACTION_MOVE_PAGES.equals(actionType)) {
            actionButton.setTag(ACTION_MOVE_PAGES);
            actionButton.setText(R.string.Move_here);
        } else if (ACTION_SAVE.equals(actionType) || ACTION_SNAP_SCREEN.equals(actionType) || ACTION_SNAP_PAGE.equals(actionType)) {
            actionButton.setTag(actionType);
            actionButton.setText(R.string.Save_here);
        } else {
            actionButton.setVisibility(View.GONE);
        }

        LinearLayoutManager layoutMgr = new LinearLayoutManager(getActivity());
        DividerItemDecoration dividerDecoration = new DividerItemDecoration(getActivity(), null);
        dividerDecoration.setOnDividerListener(this);
        recyclerView.addItemDecoration(dividerDecoration);

        recyclerView.setLayoutManager(layoutMgr);

        // The adapter is marked selectable before it is attached to the list.
        adapter.setSelectable(true);
        recyclerView.setAdapter(adapter);

        // The presenter starts last, so the list and adapter are ready before it begins loading
        // and sends items back.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public boolean isDividerEnabled(RecyclerView parent, int viewType, long itemId) {
        return false;
    }

    /**
     * Returns null when there are no arguments or no action type entry.
     */
    private String getActionType() {
        if (super.getArguments() == null) {
            return null;
        }
        return super.getArguments().getString(ARG_ACTION_TYPE);
    }

    @Override
    public void navigateTo(BinderFolder folder) {

    }

    @Override
    public void setListItems(List<BinderFolder> folders, List<BinderFile> files) {
        // Set folders firstly
        if (adapter != null) {
            adapter.clear();

            if (folders != null) {
                for (BinderFolder folder : folders) {
                    adapter.add(folder);
                }
            }

            if (files != null) {
                for (BinderFile file : files) {
                    adapter.add(file);
                }
            }

            adapter.sort();
        }

    }

    @Override
    public void notifyFolderChanged(BinderFolder oldFolder, BinderFolder newFolder) {

    }

    /**
     * The cast holds because onFileCellClick calls this only for rows whose isFolder() is true.
     */
    private void openFileFolder(DecoratedFile wrapper) {
        if (wrapper != null) {
            loadFiles((BinderFolder) wrapper.getSource());
        }
    }

    @Override
    public void loadFiles(BinderFolder folder) {
        if (mPresenter != null) {
            currentFolder = folder;
            mPresenter.openFolder(folder);
        }

        if (jumpToSelectFolder) {
            if (folder != null) {
                setLeftButtonShown(true);
            } else {
                setLeftButtonShown(false);
            }
        }
    }

    @Override
    public View getView(AlertDialogFragment dlg) {
        String dlgTag = dlg.getTag();
        if ("create_folder_dlg".equals(dlgTag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_with_edit, null);

            final EditText etFolderName = (EditText) view.findViewById(R.id.editText);
            etFolderName.setHint(R.string.Enter_Folder_Name);

            return view;
        }
        return null;
    }

    @Override
    public void onClickPositive(final AlertDialogFragment dlg) {
        // Reads the name from editText, the field that getView inflated. An empty name creates
        // nothing, and the soft keyboard is hidden in both cases.
        String dlgTag = dlg.getTag();
        if ("create_folder_dlg".equals(dlgTag)) {
            final EditText etFolderName = (EditText) dlg.getDialog().findViewById(R.id.editText);
            String nFolderName = etFolderName.getText().toString();
            if (!TextUtils.isEmpty(nFolderName) && mPresenter != null) {
                mPresenter.createFolder(nFolderName);
            }

            UIDevice.hideSoftKeyboard(getActivity(), etFolderName);
        }
    }

    @Override
    public void notifyFolderItemsAdded(List<BinderFolder> items) {
        if (items != null && adapter != null) {
            for(BinderFolder folder: items) {
                if (folder != null) {
                    adapter.add(folder);
                    adapter.sort();
                }
            }
        }
    }

    /**
     * Rebuilds the UserBinder from the same UserBinderVO argument that onCreate reads, or returns
     * null when that argument is absent.
     */
    private UserBinder getSelectedUserBinder() {
        UserBinderVO binderVO = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        if (binderVO != null) {
            return binderVO.toUserBinder();
        }

        return null;
    }

    /**
     * Acts only when the fragment is hosted in an MXStackActivity, whose action bar owns the left
     * button; in any other activity the call has no effect.
     */
    private void setLeftButtonShown(boolean isShown) {
        Activity activity = getActivity();
        if (activity instanceof MXStackActivity) {
            if (!isShown) {
                ((MXStackActivity)activity).getActionBarView().hideLeftButton();
            } else {
                ((MXStackActivity)activity).getActionBarView().showLeftButton();
            }
        }
    }
}
