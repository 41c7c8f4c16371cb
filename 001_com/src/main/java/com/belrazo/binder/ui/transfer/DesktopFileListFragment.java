/*
 * Defines the list fragment for browsing desktop files in a transfer. When a download finishes, it
 * unlocks screen rotation, posts an import-success event on the bus and closes the adaptive UI
 * with RESULT_OK. Its API comes from the current TransferManager and is attached to the host
 * activity.
 */
package com.belrazo.binder.ui.transfer;

import android.app.Activity;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.FileBrowserFragment;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;

import java.util.List;

public class DesktopFileListFragment extends TransferFileListFragment {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDownloadFileComplete(List<String> path) {
        AndroidUtils.lockScreenRotation(false, getActivity());

        // Only a null path list refreshes the adapter here, and a null list is what
        // TransferDownloadFileTask reports after an asynchronous run. The event and the close
        // happen in every case.
        if (path == null) {
            adapter.notifyDataSetChanged();
        }

        // announce that the download has finished
        ActionEvent event = new ActionEvent(ActionEvent.ACTION_IMPORT_DESKTOP_FILE_SUCCESS);
        BusProvider.getInstance().post(event);

        UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_OK, null);
    }

    @Override
    protected void getApi(Activity activity) {

        // With no current TransferManager, the api field keeps whatever it held before.
        if (TransferManager.getCurInstance() != null) {
            api = TransferManager.getCurInstance().getAPI(this);
        }

        if (api != null) {
            api.attach(activity);
        }
    }

    @Override
    protected void checkLeftButton() {
        if (mActionBarView != null) {
            mActionBarView.showDefaultBackButton(FileBrowserFragment.LeftButtonState.BACK, R.string.Back);
        }
    }
}
