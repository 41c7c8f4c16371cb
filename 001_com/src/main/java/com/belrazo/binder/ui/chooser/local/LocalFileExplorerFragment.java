/*
 * A fragment for picking local files and handing them to a binder folder. After the activity is
 * created it registers itself as the selection listener, and each selection change switches the
 * right action-bar button between Cancel and Import, with the matching action stored as the
 * button's tag. Clicking the button either closes the adaptive UI, or posts an upload event on the
 * event bus and then closes. Back presses go to the file view hub only while backspace exit is off
 * and back navigation is possible.
 */
package com.belrazo.binder.ui.chooser.local;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;
import java.util.List;

import net.filebrowser.core.FileItem;
import net.filebrowser.core.FileExplorerBaseFragment;
import net.filebrowser.core.FileExplorerUtil;

import org.parceler.Parcels;

public class LocalFileExplorerFragment extends FileExplorerBaseFragment implements View.OnClickListener, MXActivity.IBackPressedListener, SimpleBarConfigurationFactory, FileExplorerBaseFragment.OnFilesSelectedListener {
    /**
     * Set in onViewCreated. Until then it is null, so updateRightButton does nothing.
     */
    private ActionBarView actionBarView;

    private String getRequestFrom() {
        // Gives null when there are no arguments or no REQUEST_FROM key, and that null is copied
        // into the upload event's bundle.
        if (super.getArguments() != null && super.getArguments().containsKey("REQUEST_FROM")) {
            return super.getArguments().getString("REQUEST_FROM");
        }
        return null;
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Local);
            }
        };
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host activity must be an MXStackActivity, or this cast throws.
        actionBarView = ((MXStackActivity) getActivity()).getActionBarView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After registering, selected() gets later changes, and the next call brings the button in
        // line with any selection the hub already holds.
        super.startSelectFiles(this);

        if (mFileViewInteractionHub != null) {
            updateRightButton(mFileViewInteractionHub.getSelectedFileList());
        }
    }

    @Override
    public boolean onBack() {
        // Returns true only when the hub handles the press, and false lets the activity handle it.
        if (mBackspaceExit == false) {
            if (FileExplorerUtil.canNavigateBack()) {
                if (mFileViewInteractionHub != null)
                    return mFileViewInteractionHub.onBackPressed();
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public void selected(ArrayList<FileItem> items) {
        updateRightButton(items);
    }

    // Action bound to the right action-bar button via its tag.
    private enum RightButtonAction {
        CANCEL,
        UPLOAD
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            // The tag comes from updateRightButton, and a null tag matches neither branch, so the
            // click is ignored.
            RightButtonAction state = (RightButtonAction) v.getTag();
            if (state == RightButtonAction.CANCEL) {
                UIDevice.destroyAdaptiveUI(getActivity());
            } else if (state == RightButtonAction.UPLOAD) {
                uploadSelectedFiles();
            }
        }
    }

    private BinderFolder getBinderFolder() {
        // The target folder arrives as a Parceler-wrapped BinderFolderVO and is turned back into a
        // BinderFolder, and a null VO gives a null folder.
        BinderFolderVO vo = Parcels.unwrap(super.getArguments().getParcelable("BinderFolderVO"));
        return vo != null ? vo.toBinderFolder() : null;
    }

    // Posts the paths of the selected files to the event bus, then closes the UI.
    private void uploadSelectedFiles() {
        if (mFileViewInteractionHub != null) {
            ActionEvent event = new ActionEvent(getBinderFolder(), ActionEvent.ACTION_ON_UPLOAD_RESOURCE);
            Bundle bundle = new Bundle();
            bundle.putString("REQUEST_FROM", getRequestFrom());
            event.setArguments(bundle);

            List<FileItem> files = mFileViewInteractionHub.getSelectedFileList();
            List<String> strFiles = new ArrayList<String>();
            // A null selection posts an empty path list, not null.
            if (files != null) {
                for (FileItem file : files) {
                    strFiles.add(file.filePath);
                }
            }
            event.setTag(strFiles);
            BusProvider.getInstance().post(event);
        }

        // Runs even when the hub is null, so the UI closes without posting anything.
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    private void updateRightButton(List<FileItem> selectedItems) {
        if (actionBarView == null) {
            return;
        }
        // With no files selected, the button shows Cancel with a CANCEL tag; with, say, two files
        // selected, it shows Import with an UPLOAD tag.
        if (selectedItems == null || selectedItems.isEmpty()) {
            actionBarView.showRightButtonAsNormal(R.string.Cancel, RightButtonAction.CANCEL);
        } else {
            actionBarView.showRightButtonAsNormal(R.string.Import, RightButtonAction.UPLOAD);
        }
    }
}
