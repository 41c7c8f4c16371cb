/*
 * Browses a remote file source chosen through TransferManager and downloads selected files into
 * the folder named by the "downloads" argument. onAttach obtains the TransferAPI, onCreate reads
 * the arguments, and onViewCreated starts a TransferGetFileListTask for "/". Later listings come
 * from reload, listFolder and pull-to-refresh, each of which replaces listTask, and their results
 * arrive in onGetListCompleted or onGetListFailed. Selected files go to a
 * TransferDownloadFileTask. When it completes, the fragment either posts an upload ActionEvent on
 * the bus carrying the file list or redraws the rows, and then ends the screen with RESULT_OK.
 */
package com.belrazo.binder.ui.transfer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.bumptech.glide.Glide;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.adapter.FileBrowserAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.SwipeRefreshFileBrowserFragment;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MimeUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFolderVO;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransferFileListFragment extends SwipeRefreshFileBrowserFragment<TransferFileEntry> implements
        TransferDownloadFileTask.OnTransferDownloadFileListener, TransferGetFileListTask.OnGetFileListTaskListener {
    private static Logger logger = LoggerFactory.getLogger(TransferFileListFragment.class);
    /**
     * Path requested for the first listing, and the fallback in reload when the top folder entry
     * has no path.
     */
    private final String rootPath = "/";
    /**
     * Error text that onDownloadFileFailed treats as a user cancel, so no toast is shown for it.
     */
    private final String cancelMessage = "Cancel";
    /**
     * Copied from the "REQUEST_FROM" argument in onCreate and passed on to reLogin and to the
     * upload event.
     */
    private String requestFrom = null;
    /**
     * Value of the "downloads" argument, handed to the adapter, the download task and reLogin.
     */
    private String downloadPath = null;
    /**
     * From the "flattened" argument; when true, isSupportedFileType also requires a supported page
     * file extension.
     */
    private boolean flattened = false;
    /**
     * Copied into each new download task before it starts, so it must be set before onUpload to
     * take effect.
     */
    private boolean indeterminate = false;
    /**
     * Set by onUpload; the single-file callbacks below forward to it and do nothing while it is
     * null.
     */
    TransferDownloadFileTask downloadTask = null;
    /**
     * Holds only the latest listing, so onClick and onDestroy can cancel just the most recent one.
     */
    TransferGetFileListTask listTask = null;
    TransferFileListAdapter adapter = null;
    /**
     * Set in onAttach from the current manager and stays null when there is none.
     */
    TransferAPI api = null;

    public void setIndeterminateProgress(boolean b) {
        indeterminate = b;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.debug("onCreate");
        // Registered here and unregistered in onDestroy, so the registration spans the whole
        // fragment lifetime.
        BusProvider.getInstance().register(this);
        // The three arguments are read once here, and later changes to the arguments are not
        // picked up.
        downloadPath = updateLeftButton();
        requestFrom = getCheckedPositions();
        flattened = updateRightButton();
    }

    @Override
    public void onViewCreated(View view, Bundle saveInstaceState) {
        super.onViewCreated(view, saveInstaceState);
        getListView().setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                // release the pending icon image load of a recycled row
                if (view != null) {
                    TransferFileListAdapter.ViewHolder holder = (TransferFileListAdapter.ViewHolder) view.getTag();
                    if (holder != null && holder.mIcon != null) {
                        Glide.with(ApplicationDelegate.getContext()).clear(holder.mIcon);
                    }
                }
            }
        });
        // onAttach runs before this, so the first listing already uses the api obtained there.
        loadRootFolder();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls the base class version directly, not the override below that passes true to
        // checkLeftButtonWithSignOut.
        super.checkLeftButton();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // api stays null when no current manager is set; the list tasks then report failure.
        getApi(activity);
    }

    /**
     * Asks the current manager for an api bound to this fragment and attaches it to the activity;
     * onDetach detaches it again.
     */
    protected void getApi(Activity activity){
        if(TransferManager.getCurInstance() != null) {
            api = TransferManager.getCurInstance().getAPI(this);
        }
        if(api != null) {
            api.attach(activity);
        }
    }

    @Override
    public void onDetach() {
        if(api != null) {
            api.detach();
        }
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        if(listTask != null) {
            listTask.cancel(true);
        }
        if(downloadTask != null) {
            downloadTask.cancel(true);
        }
        super.onDestroy();
    }

    public void logOut(){
        TransferManager.getCurInstance().logout(getActivity());
    }

    @Override
    public void reload() {
        // Lists the folder shown at the top of the browser, defaulting to "/" with a null provider
        // entry when there is no top folder entry or it has no path.
        adapter.resetThumbnailDownloadState();
        String path = rootPath;
        Object entry = null;
        if (topAdapter != null) {
            TransferFileEntry folderEntry = topAdapter.getFolderEntry();
            if(folderEntry != null && folderEntry.mPath != null){
                path = folderEntry.mPath;
                entry = folderEntry.mOriginalEntry;
            }
        }
        listTask = new TransferGetFileListTask(api, path, entry, this);
        listTask.execute();
    }

    @Override
    protected void onUpload(List<TransferFileEntry> files) {
        // A passport check that returns true means input is needed, so the user is prompted and
        // nothing is downloaded; the upload has to be started again afterwards.
        if (this.api instanceof TransferPassport && ((TransferPassport) this.api).checkPassport()) {
            ((TransferPassport) this.api).inputPassport();
            return;
        } else {
            // Rotation stays locked until onDownloadFileComplete or onDownloadFileFailed unlocks
            // it.
            AndroidUtils.lockScreenRotation(true, getActivity());
            downloadTask = new TransferDownloadFileTask(getActivity(), this.api, this.downloadPath, files, this, getArguments());
            downloadTask.setIndeterminateProgress(indeterminate);
            downloadTask.execute();
        }
    }

    @Override
    protected boolean isSupportedFileType(TransferFileEntry entry) {
        // Example: with flattened true, a downloadable entry passes only when its extension is a
        // supported page resource type, and a name with no extension is rejected.
        if(entry.mIsSupportingDownload) {
            if(!flattened) {
                return true;
            }else {
                // When flatten apps, download supported page files only
                if(isSupportedPage(entry)){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected boolean isExceededSizeLimit(TransferFileEntry entry) {
        // The limit is 100 MiB, 104,857,600 bytes; a file of exactly that size is still allowed.
        return entry.mSize > (100 * 1024 * 1024);
    }

    @Override
    protected void listFolder(TransferFileEntry folder) {
        adapter.resetThumbnailDownloadState();
        // The HUD is dismissed again in onGetListCompleted or onGetListFailed.
        MXProgressHUD.show(this.getActivity());
        if (this.api instanceof TransferPassport) {
            ((TransferPassport) this.api).checkPassport();
        }
        // The browser navigates before the listing returns; onGetListCompleted then fills the
        // result into the new top entry.
        super.navigateTo(folder.mFileName);
        listTask = new TransferGetFileListTask(api, folder.mPath, folder.mOriginalEntry, this);
        listTask.execute();
    }

    @Override
    protected boolean isFile(TransferFileEntry entry) {
        return !entry.isDir();
    }

    @Override
    protected void listRootFolder() {
        // Only shows the HUD and navigates, without starting a list task itself.
        MXProgressHUD.show(this.getActivity());
        super.navigateTo(TransferManager.getCurInstance().getName());
    }

    @Override
    protected FileBrowserAdapter<TransferFileEntry> createAdapter(String name) {
        // Replaces the adapter field on each call, so reload and listFolder reset thumbnail state
        // on whichever adapter was created last.
        adapter = new TransferFileListAdapter(getActivity(), api, downloadPath, this);
        adapter.setEntryName(name);
        return adapter;
    }

    @Override
    protected void onSignOut() {
        logOut();
    }

    /**
     * Returns the "downloads" argument, or null when there are no arguments or the key is absent.
     */
    private String updateLeftButton(){
        String downloads = null;
        if(super.getArguments() != null) {
            if(super.getArguments().containsKey("downloads")) {
                downloads = super.getArguments().getString("downloads");
            }
        }
        return downloads;
    }

    /**
     * Returns the "REQUEST_FROM" argument, or null when it is missing.
     */
    private String getCheckedPositions(){
        String requestFrom = null;
        if(super.getArguments() != null) {
            if(super.getArguments().containsKey("REQUEST_FROM")) {
                requestFrom = super.getArguments().getString("REQUEST_FROM");
            }
        }
        return requestFrom;
    }

    /**
     * Returns false when the arguments or the "flattened" key are missing.
     */
    private boolean updateRightButton(){
        boolean isFlattened = false;
        if(super.getArguments() != null) {
            if(super.getArguments().containsKey("flattened")) {
                isFlattened = super.getArguments().getBoolean("flattened");
            }
        }
        return isFlattened;
    }

    private void loadRootFolder() {
        listTask = new TransferGetFileListTask(this.api, rootPath, null, this);
        listTask.execute();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left_image) {
            // The left image button also cancels a listing in progress before the base class
            // handles the click.
            if (this.listTask != null) {
                this.listTask.cancel(true);
            }
        }
        super.onClick(v);
    }

    @Override
    protected void checkLeftButton() {
        super.checkLeftButtonWithSignOut(true);
    }

    @Override
    protected int getSignOutRes() {
        return TransferManager.getCurInstance().getSignOutNameRes();
    }

    @Override
    public void onGetListCompleted(ArrayList<TransferFileEntry> files) {
        MXProgressHUD.dismiss();
        super.fillIntoTopEntry(files);
        super.setRefreshing(false);
    }

    @Override
    public void onGetListFailed(String error) {
        MXProgressHUD.dismiss();
        // The toast is shown even when the fragment is detached; only the steps below are skipped.
        UIDevice.showToastMessage(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Unable_to_access_files));
        if(isDetached()) {
            return;
        }else {
            super.setRefreshing(false);
            // A provider that reports "INVALID_TOKEN" sends the user to log in again with the same
            // download path and request source, then closes this screen.
            if("INVALID_TOKEN".equals(error)) {
                TransferManager.getCurInstance().reLogin(getActivity().getSupportFragmentManager(), this.getActivity(), this.downloadPath, this.requestFrom);
                UIDevice.destroyAdaptiveUI(getActivity());
            }
        }
    }

    @Override
    public void onDownloadFileComplete(List<String> files) {
        AndroidUtils.lockScreenRotation(false, getActivity());
        // A null list is handled as nothing to post, and the rows are only redrawn.
        if (files == null) {
            adapter.notifyDataSetChanged();
        } else {
            // Posts the downloaded paths as the event tag, with the REQUEST_FROM value in its
            // arguments, addressed to the folder unwrapped from the "BinderFolderVO" argument.
            ActionEvent evt = new ActionEvent(getBinderFolder(), ActionEvent.ACTION_ON_UPLOAD_RESOURCE);
            Bundle bundle = new Bundle();
            bundle.putString("REQUEST_FROM", this.requestFrom);
            evt.setArguments(bundle);
            evt.setTag(files);
            BusProvider.getInstance().post(evt);
        }
        // Both branches end the screen with RESULT_OK.
        UIDevice.destroyAdaptiveUIForResult(this.getActivity(), Activity.RESULT_OK, null);
    }

    @Override
    public void onDownloadFileFailed(String error) {
        AndroidUtils.lockScreenRotation(false, getActivity());
        adapter.notifyDataSetChanged();
        if(!cancelMessage.equals(error)) {
            UIDevice.showToastMessage(this.getActivity(), getString(R.string.Download_failed_please_try_again, error));
        }
    }

    private boolean isSupportedPage(TransferFileEntry file) {
        // An empty extension counts as unsupported without asking MimeUtil.
        String extension = MimeUtil.getExtension(file.mFileName);
        if (!TextUtils.isEmpty(extension)) {
            return (MimeUtil.isSupportFiletypeInBelrazoPageResource(extension));
        } else {
            return false;
        }
    }

    /**
     * The flag tells the download task whether this file failed: false here, true in
     * onDownloadSingleFileFailed.
     */
    public void onDownloadSingleFileCompleted() {
        if (downloadTask != null) {
            downloadTask.onDownloadSingleFileCompleted(false);
        }
    }

    public void onDownloadSingleFileFailed(String error) {
        if (downloadTask != null) {
            // The error toast appears only while a download task exists.
            UIDevice.showToastMessage(this.getActivity(), error);
            downloadTask.onDownloadSingleFileCompleted(true);
        }
    }

    @Override
    public void showDialog(DialogFragment dlg, String tagName) {
        super.showDialog(dlg, tagName);
    }

    public void hideLoadingDialog() {
        MXProgressHUD.dismiss();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // The refresh spinner is stopped by the list callbacks once the new listing arrives.
        reload();
    }

    private BinderFolder getBinderFolder() {
        // Returns null when the argument unwraps to null.
        BinderFolderVO folderVO = (BinderFolderVO) Parcels.unwrap((super.getArguments().getParcelable("BinderFolderVO")));
        return folderVO != null ? folderVO.toBinderFolder() : null;
    }
}
