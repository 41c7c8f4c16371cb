/*
 * Shows a remote agent's folders in the transfer file list as an asynchronous TransferAPI, and
 * gates access with a passcode. Listing requests go through the agent interactor. Their callbacks
 * turn the agent's Entry objects into TransferFileEntry rows and push them to the file list
 * fragment. A download imports an entry into the current user's binder rather than writing a local
 * file. A listing or import error with code 403_01 opens the passcode dialog; a confirmed entry is
 * cached in the CUserAgentPasscodeController and handed to the interactor before the fragment
 * reloads. A successful listing marks the cached passcode correct, while a failed import or a
 * 403_01 listing error marks it incorrect.
 */
package com.belrazo.binder.ui.xeagent;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.XeAgentInteractor;
import com.belrazo.binder.model.interactor.XeAgentInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.transfer.TransferAPI;
import com.belrazo.binder.ui.transfer.TransferDownloadFileException;
import com.belrazo.binder.ui.transfer.TransferDownloadProgressInterface;
import com.belrazo.binder.ui.transfer.TransferFileEntry;
import com.belrazo.binder.ui.transfer.TransferFileListFragment;
import com.belrazo.binder.ui.transfer.TransferGetFileListException;
import com.belrazo.binder.ui.transfer.TransferGetThumbnailException;
import com.belrazo.binder.ui.transfer.TransferPassport;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MimeUtil;
import com.belrazo.binder.ui.util.UIDevice;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentNetAPI implements TransferAPI, TransferPassport {
    private static final Logger logger = LoggerFactory.getLogger(AgentNetAPI.class);

    /**
     * Agent whose folders are browsed; while it is null, listing and passcode prompting do
     * nothing.
     */
    private XeAgent agent = null;
    /**
     * Receives list results, download outcomes, loading-dialog changes and reload requests.
     */
    private TransferFileListFragment fileListFragment = null;
    /**
     * Entries whose thumbnail was requested while they had no thumbnail path yet, kept by object
     * identity without duplicates.
     */
    private List<TransferFileEntry> pendingThumbnailEntries = null;
    /**
     * Shares this class's interactor, so passcodes it clears or re-applies reach the same
     * interactor that listings and imports use.
     */
    private CUserAgentPasscodeController passcodeController = null;
    /**
     * Set by attach and cleared by detach; dialogs fall back to the application context while it
     * is null.
     */
    private Context context;

    private XeAgentInteractor interactor;

    /**
     * Turns on the fragment's indeterminate progress before the first listing. It then builds an
     * interactor initialised with the current user, and a passcode controller bound to the same
     * agent and interactor.
     */
    AgentNetAPI(XeAgent agent, TransferFileListFragment handler) {
        this.agent = agent;
        this.fileListFragment = handler;
        if (this.fileListFragment != null) {
            this.fileListFragment.setIndeterminateProgress(true);
        }

        this.pendingThumbnailEntries = new ArrayList<TransferFileEntry>();

        BusProvider.getInstance().register(this);

        MyProfileInteractor profileInteractor = MyProfileInteractorImpl.getInstance();
        UserObject userObject = profileInteractor.getCurrentUser();
        interactor = new XeAgentInteractorImpl();
        interactor.init(userObject, null);
        passcodeController = new CUserAgentPasscodeController(this.agent, interactor);
    }

    @Override
    public ArrayList<TransferFileEntry> getFileList(String path, Object origianlParentObject) throws TransferGetFileListException {
        if (agent != null) {
            if ("/".equals(path) && origianlParentObject == null) {
                interactor.listAgentRootFolder(agent, new XeAgentInteractor.OnListAgentRootFolderCallback() {
                    @Override
                    public void onListAgentRootFolderRequestSuccess(XeAgent agent) {
                        // A null entry tells onEntriesLoaded to read the agent's own root entries.
                        onEntriesLoaded((Entry) null);
                    }

                    @Override
                    public void onListAgentRootFolderRequestFailed(int errorCode, String errorMsg) {
                        handleListError(errorCode, errorMsg);
                    }
                });
            } else if (origianlParentObject != null) {
                interactor.listFolder((Entry) origianlParentObject, new XeAgentInteractor.OnListFolderCallback() {
                    @Override
                    public void onListFolderRequestSuccess(Entry e) {
                        onEntriesLoaded(e);
                    }

                    @Override
                    public void onListFolderRequestFailed(int errorCode, String errorMsg) {
                        handleListError(errorCode, errorMsg);
                    }
                });
            }
        }

        return null;
    }

    @Override
    public TransferAPI.TransferAPIMode getFileListModel() {
        return TransferAPI.TransferAPIMode.Asynchronous;
    }

    @Override
    public void downloadFile(TransferFileEntry file, String filepath, TransferDownloadProgressInterface notify, Bundle extra) throws TransferDownloadFileException {
        UserBinder userBinder = XeAgentManager.getUserBinder();
        if (userBinder != null && interactor != null) {
            interactor.importEntryTo(agent, (Entry) file.mOriginalEntry, userBinder.getBinderId(),
                    new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void entry) {
                            logger.debug("importEntryTo onCompleted");
                            if (fileListFragment != null) {
                                fileListFragment.onDownloadSingleFileCompleted();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            logger.debug("importEntryTo onError errorCode {} message {}", errorCode, errorMsg);
                            if (fileListFragment != null) {
                                // Any import failure marks the cached passcode incorrect, so
                                // promptPasscode will not reuse it without asking.
                                passcodeController.updatePasscodeState(false);
                                // Code 403_01 hides the loading dialog and asks for the passcode
                                // instead of reporting a failed upload.
                                if (errorCode == 403_01) {
                                    fileListFragment.hideLoadingDialog();
                                    promptPasscode();
                                } else {
                                    fileListFragment.onDownloadSingleFileFailed(ApplicationDelegate.getString(R.string.failed_to_upload_a_file));
                                }
                            }
                        }
                    }
            );
        }
    }

    @Override
    public TransferAPIMode getDownloadFileModel() {
        return TransferAPI.TransferAPIMode.Asynchronous;
    }

    @Override
    public void getThumbnail(TransferFileEntry file, String path, final TransferAPI.OnDownloadListener callback) throws TransferGetThumbnailException {

        // Request the thumbnail of the entry and forward the download events.
        Entry entry = (Entry) file.mOriginalEntry;
        if (entry != null) {
            String thumbnail = entry.getThumbnailPath();
            entry.downloadThumbnailPath(new EntityBase.OnDownloadListener() {

                @Override
                public void onComplete(String requestId, String path) {
                    if (null != callback) {
                        callback.onComplete(requestId, path);
                    }
                }

                @Override
                public void onError(String requestId, int errCode, String errMsg) {
                    if (null != callback) {
                        callback.onError(requestId, errCode, errMsg);
                    }
                }

                @Override
                public void onProgressUpdate(String requestId, long progress, long total) {
                    if (null != callback) {
                        callback.onProgressUpdate(requestId, progress, total);
                    }
                }
            });

            // An entry with no path yet is remembered in pendingThumbnailEntries; one that has a
            // path gets it copied into mThumbnail at once.
            if (TextUtils.isEmpty(thumbnail)) {
                boolean bExisted = false;
                // The comparison is by identity, so the same TransferFileEntry object is added
                // only once even if its thumbnail is requested repeatedly.
                for (TransferFileEntry pendingEntry : this.pendingThumbnailEntries) {
                    if (pendingEntry == file) {
                        bExisted = true;
                        break;
                    }
                }

                // remember the entry while it has no thumbnail yet.
                if (!bExisted) {
                    this.pendingThumbnailEntries.add(file);
                }
            } else {
                file.mThumbnail = thumbnail;
            }
        }
    }

    @Override
    public TransferAPI.TransferAPIMode getThumbnailModel() {
        return TransferAPI.TransferAPIMode.Asynchronous;
    }

    @Override
    public void attach(Context context) {
        BusProvider.getInstance().register(this);

        this.context = context;
    }

    @Override
    public void detach() {
        BusProvider.getInstance().unregister(this);

        this.context = null;
    }

    /**
     * Only 403_01 starts the passcode flow. It first marks the cached passcode incorrect so that
     * promptPasscode shows the dialog rather than reusing it. Other codes pass errorMsg to the
     * fragment. Nothing happens when there is no fragment.
     */
    private void handleListError(int errorCode, String errorMsg) {
        if (fileListFragment != null) {
            if (errorCode == 403_01) {
                passcodeController.updatePasscodeState(false);
                promptPasscode();
                fileListFragment.hideLoadingDialog();
            } else {
                fileListFragment.onGetListFailed(errorMsg);
            }
        }
    }

    /**
     * A successful listing proves the current passcode, so it is marked correct and its timestamp
     * refreshed before rows are built. A null entry list sends nothing to the fragment.
     */
    private void onEntriesLoaded(Entry entry) {
        passcodeController.updatePasscodeState(true);
        if (agent != null) {
            List<Entry> originalList = null;
            if (entry == null) {
                originalList = agent.getEntries();
            } else {
                originalList = entry.getEntries();
            }
            if (originalList != null) {
                ArrayList<TransferFileEntry> tempList = convertToFileEntries(originalList);
                if (fileListFragment != null) {
                    fileListFragment.onGetListCompleted(tempList);
                }
            }
        }
    }

    /**
     * Builds one row per Entry in the same order. Each row keeps its source Entry in
     * mOriginalEntry, so later folder listing, import and thumbnail calls can cast it back.
     */
    private ArrayList<TransferFileEntry> convertToFileEntries(List<Entry> originalList) {
        ArrayList<TransferFileEntry> fileList = new ArrayList<TransferFileEntry>();
        for (Entry item : originalList) {
            TransferFileEntry entry = new TransferFileEntry();
            entry.mFileName = item.getName();

            int type = item.getType();
            // Type 10 maps to a file, 20 to a folder and 30 to a drive; for any other value, mType
            // keeps whatever TransferFileEntry starts with.
            switch (type) {
                case 10:
                    entry.mType = TransferFileEntry.FileEntryType.ENTRY_FILE;
                    break;

                case 20:
                    entry.mType = TransferFileEntry.FileEntryType.ENTRY_FOLDER;
                    break;

                case 30:
                    entry.mType = TransferFileEntry.FileEntryType.ENTRY_DRIVE;
                    break;

                default:
                    break;
            }

            // Folders and drives count as directories; for example, a type 30 entry gets mIsDir
            // true while a type 10 entry gets false.
            entry.mIsDir = (entry.mType != TransferFileEntry.FileEntryType.ENTRY_FILE);
            entry.mModified = AndroidUtils.formatFileModifiedTime(ApplicationDelegate.getContext(), item.getModifiedTime());
            entry.mSize = item.getLength();
            entry.mHasThumbnail = item.hasThumbnail();
            entry.mRequestThumbnail = false;
            // The name is lower-cased so the MIME lookup is case-insensitive; this relies on
            // getName returning non-null.
            entry.mMimeType = MimeUtil.getMimeType(item.getName().toLowerCase());
            entry.mIsSupportingDownload = true;
            entry.mOriginalEntry = item;

            fileList.add(entry);
        }

        return fileList;
    }

    @Override
    public boolean checkPassport() {
        return passcodeController.checkIfPasscodeExpired();
    }

    @Override
    public void inputPassport() {
        promptPasscode();
    }

    /**
     * Skips the dialog when the agent is protected and the controller still holds a passcode
     * within its five-minute window that was last marked correct. In that case the passcode is
     * re-sent to the interactor, its timestamp refreshed and the list reloaded. Otherwise a
     * password dialog is shown.
     */
    private void promptPasscode() {
        if (agent == null) {
            return;
        }

        // check if passcode is in memory.
        if (agent.isPasswordProtected()) {
            String passcode = this.passcodeController.getAgentPasscode();
            if (!StringUtils.isEmpty(passcode)) {
                if (passcodeController.isPasscodeValid()) {
                    // reset passcode.
                    interactor.setPasscode(agent, passcode);
                    this.passcodeController.setAgentTimeStampCurrent();

                    fileListFragment.hideLoadingDialog();
                    fileListFragment.reload();
                    return;
                }
            }
        }

        // The layout is inflated with a null parent because the view is handed to a dialog.
        LayoutInflater inflater = LayoutInflater.from(getDialogContext());
        View dlgView = inflater.inflate(R.layout.dialog_with_edit, null);
        final EditText edtPassword = (EditText) dlgView.findViewById(R.id.editText);

        edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        MXAlertDialog.showCustomizedDialog(getDialogContext(), ApplicationDelegate.getString(R.string.Enter_Passcode),
                dlgView, R.string.Unlock, new MXAlertDialog.OnCustomizedDialogListener() {

                    @Override
                    public void onConfirmed() {

                        UIDevice.hideSoftKeyboard(getDialogContext(), edtPassword);

                        String password = edtPassword.getText().toString();
                        // An empty entry stores and sends no passcode, but the loading dialog is
                        // still hidden and the list reloaded below.
                        if (password != null && password.length() != 0) {
                            passcodeController.setAgentPasscode(password);
                            interactor.setPasscode(agent, password);
                            passcodeController.setAgentTimeStampCurrent();
                        }

                        fileListFragment.hideLoadingDialog();
                        fileListFragment.reload();
                    }

                    @Override
                    public void onCancelled() {
                        UIDevice.hideSoftKeyboard(getDialogContext(), edtPassword);
                    }
                });
    }

    /**
     * Uses the attached context when there is one and the application context otherwise, so
     * prompts can still be built after detach.
     */
    private Context getDialogContext() {
        return this.context == null ? ApplicationDelegate.getContext() : this.context;
    }

}
