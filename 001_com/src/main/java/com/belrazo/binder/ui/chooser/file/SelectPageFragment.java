/*
 * Shows a binder's folders and pages as a grid so the user can pick one page. onCreate builds a
 * binder from the "binder_id" argument, the adapter and the presenter. onViewCreated wires the
 * grid and starts the presenter, which pushes folder contents back through setListItems. Tapping a
 * folder descends into it via navigateToFolder, and the left bar button climbs back up or pops the
 * fragment. Tapping a preview finishes the adaptive UI with the page's thumbnail path as the
 * result data.
 */
package com.belrazo.binder.ui.chooser.file;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.FilesAdapter;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectPageFragment extends MvpFragment<SelectPagePresenter> implements View.OnClickListener,
        SimpleBarConfigurationFactory, SelectPageAdapter.OnPreviewClickListener, SelectPageView,FilesAdapter.OnFileItemClickListener {

    private static Logger logger = LoggerFactory.getLogger(SelectPageFragment.class);
    private RecyclerView recyclerView;
    private SelectPageAdapter adapter;
    private boolean isRootView;
    private ActionBarView actionBarView;
    private BinderObject binder;
    /**
     * null means the top level; onClick uses this to choose between going up and popping the
     * fragment.
     */
    private BinderFolder currentFolder = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String binderId = getArguments().getString("binder_id", null);
        if(binderId != null) {
            binder = new BinderObject();
            binder.setObjectId(binderId);
        }
        adapter = new SelectPageAdapter(this, this);
        mPresenter = new SelectPagePresenterImpl();
        mPresenter.initialize(binder);
    }

    @Override
    public void onPreviewClick(DecoratedFile preview) {
        logger.debug("onPreviewClick()");
        String path = null;
        Intent i = new Intent();
        if (preview != null) {
            path = preview.getThumbnailPath();
            if (!TextUtils.isEmpty(path)) {
                i.setData(Uri.parse(path));
            }
        }
        UIDevice.destroyAdaptiveUI(getActivity(), TextUtils.isEmpty(path) ? Activity.RESULT_CANCELED : Activity.RESULT_OK, i);
    }

    @Override
    public void onFileCellClick(View view, int position, long id) {
        logger.debug("onFileCellClick() begin");
        if (adapter == null) {
            return;
        }
        DecoratedFile f = adapter.getItem(position);
        if(f != null && f.isFolder()) {
            navigateToFolder((BinderFolder) f.getSource());
        }
        logger.debug("onFileCellClick() end");
    }

    @Override
    public void onFileInfoClick(View view, int position, long id) {

    }

    @Override
    public void onFileCellSelected(View view, int position, long id, boolean isSelect) {

    }

    @Override
    public void onFileUploadCanceled(View view, int position, long id) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_page, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.pages_thumb_grid_columns));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter != null && !adapter.isHeader(position) ? 1 : layoutManager.getSpanCount();
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        mPresenter.onViewCreate(this);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(final boolean isRoot) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Select_Page);
                isRootView = isRoot;
                actionBarView = actionbar;
                actionbar.showDefaultBackButton(R.string.Back);
                actionbar.showRightButtonAsNormal(R.string.Cancel);
            }
        };
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_left_text) {
            if(currentFolder != null) {
                navigateToFolder(currentFolder.getParent());
            } else {
                UIDevice.popFragment(getActivity());
            }

        } else if (id == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * When binder is null, currentFolder is not changed either, so a back press then pops the
     * fragment.
     */
    private void navigateToFolder(BinderFolder folder) {
        if(binder == null) {
            return;
        }

        currentFolder = folder;
        mPresenter.openFolder(folder);
    }

    @Override
    public void setListItems(List<BinderFolder> folders, List<BinderFile> files) {
        if(adapter != null) {
            adapter.clear();
            if(folders != null) {
                for(BinderFolder folder : folders) {
                    adapter.add(folder);
                }
            }
            if(files != null) {
                for(BinderFile file : files) {
                    adapter.add(file);
                }
            }
            adapter.sort();
        }
    }

    @Override
    public void closeView() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }
}
