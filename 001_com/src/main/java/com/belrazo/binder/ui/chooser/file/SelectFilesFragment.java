/*
 * A screen for picking files from one binder while browsing into its folders. onCreate builds a
 * BinderObject from the "binder_id" argument and hands it to a SelectFilesPresenterImpl.
 * onViewCreated sets up the list and adapter before telling the presenter the view exists, and the
 * presenter later calls setListItems with a folder's contents. currentFolder is null at the binder
 * root; taps on folders, the bar's back button and hardware back all go through navigateToFolder,
 * which asks the presenter to open the folder. Checking rows feeds the adapter's selected list,
 * whose emptiness shows or hides the bold Select button, and Select passes that list and the
 * arguments to the presenter before closing.
 */
package com.belrazo.binder.ui.chooser.file;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.FileViewHolder;
import com.belrazo.binder.ui.files.FilesAdapter;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.DividerItemDecoration;

import java.util.List;

public class SelectFilesFragment extends MvpFragment<SelectFilesPresenter> implements View.OnClickListener,
        MXActivity.IBackPressedListener, SimpleBarConfigurationFactory, SelectFilesView, FilesAdapter.OnFileItemClickListener, DividerItemDecoration.OnDividerListener {
    private RecyclerView recyclerView;
    private SelectFilesAdapter adapter;
    private BinderObject binder;

    private boolean isRootView;
    private ActionBarView actionBar;
    private BinderFolder currentFolder = null;

    private RequestBuilder<Drawable> thumbnailBuilder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here. Without a "binder_id", binder stays null and
        // navigateToFolder returns without doing anything.
        String binderId = getArguments().getString("binder_id", null);
        if (binderId != null) {
            binder = new BinderObject();
            binder.setObjectId(binderId);
        }
        mPresenter = new SelectFilesPresenterImpl();
        mPresenter.initialize(this.binder);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getRequestFrom();
    }

    @Override
    public void onFileCellClick(View view, int position, long id) {
        if (adapter == null) return;
        DecoratedFile file = adapter.getItem(position);
        if (file != null && file.isFolder()) {
            // The cast relies on folder rows wrapping a BinderFolder, as
            // SelectFilesAdapter.add(BinderFolder) does.
            navigateToFolder((BinderFolder) file.getSource());
        }
    }

    @Override
    public void onFileCellSelected(View view, int position, long id, boolean selected) {
        boolean hasSelectedFiles = false;
        if (adapter != null) {
            // The adapter returns its whole running selection, so the button reflects every file
            // checked so far, not just this row. For example, after checking two files and
            // unchecking one, Select stays visible.
            List<DecoratedFile> selectedFiles = adapter.setSelectedFilesByPosition(position, selected);
            hasSelectedFiles = !selectedFiles.isEmpty();
        }

        if (actionBar != null) {
            if (hasSelectedFiles) {
                actionBar.showRightButtonAsBold(R.string.Select);
            } else {
                actionBar.hideRightButton();
            }
        }

    }

    @Override
    public void onFileInfoClick(View view, int position, long id) {

    }

    @Override
    public void onFileUploadCanceled(View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            // The tag strings match those passed to showLeftButtonAsNormal and
            // showDefaultBackButton. "back" moves to the parent folder, or pops the fragment at
            // the root; "cancel" closes the adaptive UI with RESULT_CANCELED.
            String action = (String) (v.getTag());
            if ("back".equals(action)) {
                if (currentFolder != null) {
                    navigateToFolder(currentFolder.getParent());
                } else {
                    UIDevice.popFragment(this.getActivity());
                }
            } else if ("cancel".equals(action)) {
                UIDevice.destroyAdaptiveUIForResult(this.getActivity(), Activity.RESULT_CANCELED, null);
            }
        } else if (id == R.id.btn_right_text) {
            submitSelection();
        }
    }

    private void submitSelection() {
        if (adapter != null) {

            List<DecoratedFile> files = adapter.getSelectedFiles();
            // The presenter receives the adapter's list and the original arguments before the UI
            // is torn down.
            mPresenter.onFilesSelected(files, getArguments());
            UIDevice.destroyAdaptiveUI(this.getActivity());
        }
    }
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                // Records the bar and the root flag, which navigateToFolder needs in order to swap
                // Cancel and Back. Until configure runs, actionBar is null and every bar update is
                // skipped.
                SelectFilesFragment.this.isRootView = isRootView;
                actionBar = actionbar;

                actionbar.setTitle(R.string.Select_Files);
                if (isRootView) {
                    actionbar.showLeftButtonAsNormal(R.string.Cancel, "cancel");
                } else {
                    actionbar.showDefaultBackButton("back", R.string.Back);
                }
                actionbar.hideRightButton();

            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        mRootView = layoutInflater.inflate(R.layout.fragment_select_files, viewGroup, false);
        return mRootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        // Thumbnail request with no disk cache, center crop, an unknown-file placeholder and a
        // cross-fade. It is handed to the adapter below.
        thumbnailBuilder = Glide.with(ApplicationDelegate.getContext())
                .asDrawable()
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).centerCrop().placeholder(R.drawable.file_unknownfile))
                .transition(DrawableTransitionOptions.withCrossFade());

        // Clearing Glide requests on recycled holders stops a late image load from landing in a
        // reused row. The cast holds because the adapter creates only FileViewHolder instances.
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                FileViewHolder fileHolder = (FileViewHolder) holder;
                if (fileHolder != null && fileHolder.icon != null) {
                    Glide.with(ApplicationDelegate.getContext()).clear(fileHolder.icon);
                }
                if (fileHolder != null && fileHolder.thumbnail != null) {
                    Glide.with(ApplicationDelegate.getContext()).clear(fileHolder.thumbnail);
                }
            }
        });
        LinearLayoutManager layout = new LinearLayoutManager(getActivity());
        DividerItemDecoration decor = new DividerItemDecoration(ApplicationDelegate.getContext(), null);
        decor.setOnDividerListener(this);
        recyclerView.addItemDecoration(decor);
        recyclerView.setLayoutManager(layout);

        adapter = new SelectFilesAdapter(this, thumbnailBuilder);
        // Selection is enabled before any data arrives, and setListItems re-enables it after each
        // clear.
        adapter.setSelectable(true);
        recyclerView.setAdapter(adapter);

        View bottom_container = view.findViewById(R.id.bottom_container);
        bottom_container.setVisibility(View.GONE);

        // Called last so the adapter already exists when the presenter calls setListItems.
        mPresenter.onViewCreate(this);
    }

    /**
     * 设置分割线是否可用
     *
     * @return [分割线是否可用]
     */
    @Override
    public boolean isDividerEnabled(RecyclerView parent, int position, long id) {
        // Only file rows get a divider; headers, folders and out-of-range positions get none.
        if (adapter == null) return false;
        DecoratedFile item = adapter.getItem(position);
        
        if (item == null) {
            return false;
        }
        return !(item.isSection() || item.isFolder());
    }

    @Override
    public boolean onBack() {
        // Returns true only inside a folder, so at the root the host activity handles back.
        boolean handled = false;
        //如果当前文件夹不为空，那么先返回上层文件夹
        if (currentFolder != null) {
            handled = true;
            navigateToFolder(currentFolder.getParent());
        }
        return handled;
    }

    private void navigateToFolder(BinderFolder folder) {
        if (binder == null) return;
        //设置当前的文件夹为点击的文件夹, 如果currentFolder是null，那么表示是根文件列表
        this.currentFolder = folder;
        // The Cancel/Back swap happens only when this fragment is the root view; pushed as a
        // non-root view it always shows Back.
        if (isRootView && actionBar != null) {
            //如果打开的是根文件夹就改返回键变为取消键
            if (folder != null) {
                actionBar.showDefaultBackButton("back", R.string.Back);
            } else {
                actionBar.showLeftButtonAsNormal(R.string.Cancel, "cancel");
            }
        }
        // A null folder means the binder root. The presenter delivers the folder's contents
        // through setListItems.
        mPresenter.openFolder(folder);
    }

    /**
     * 获取参数中的 REQUEST_FROM 值
     *
     * @return [REQUEST_FROM 值，没有参数时为 null]
     */
    private String getRequestFrom() {
        if (super.getArguments() == null) return null;
        return super.getArguments().getString("REQUEST_FROM");
    }

    @Override
    public void setListItems(List<BinderFolder> folders, List<BinderFile> binderFiles) {
        if (adapter != null) {

            // The adapter's selected list is not reset here, so files checked in one folder stay
            // selected after moving to another. setSelectable(true) only rebinds when selection
            // had been turned off.
            adapter.clear();
            adapter.setSelectable(true);
            if (folders != null) {
                for (BinderFolder folder : folders) {
                    adapter.add(folder);
                }
            }

            if (binderFiles != null) {
                for (BinderFile file : binderFiles) {
                    adapter.add(file);
                }
            }

            // Sorting orders the headers, folders and files together and issues the single
            // notifyDataSetChanged for this refresh.
            adapter.sort();
        }
    }

    @Override
    public void closeView() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }
}
