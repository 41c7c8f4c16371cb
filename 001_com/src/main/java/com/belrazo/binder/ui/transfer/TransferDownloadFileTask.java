/*
 * Downloads a list of TransferFileEntry items into one local folder through a TransferAPI while
 * showing a progress dialog, then reports the outcome to an OnTransferDownloadFileListener.
 * execute picks a mode from getFileListModel. In synchronous mode, a DownloadTask runs every
 * download on a background thread and routes progress and sentinel values through publishProgress.
 * In asynchronous mode, entries wait in pendingQueue and each starts only when the caller reports
 * the previous one finished via onDownloadSingleFileCompleted. Both modes share the dialog, the
 * cancelled flag, errorMessage and downloadedPaths, and both name and start files through
 * downloadEntry.
 */
package com.belrazo.binder.ui.transfer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import com.belrazo.binder.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executors;

public class TransferDownloadFileTask implements DialogInterface.OnCancelListener, TransferDownloadProgressInterface {

    public static interface OnTransferDownloadFileListener {
        public void onDownloadFileComplete(List<String> filePath);
        public void onDownloadFileFailed(String errorMessage);
    }

    private Context context;
    private TransferAPI api;
    private String appDataFolder;
    private List<TransferFileEntry> fileList;
    private OnTransferDownloadFileListener listener;
    private List<String> downloadedPaths;
    private ProgressDialog progressDialog = null;
    /**
     * Holds the original name of the entry that failed, or "Cancel"; it is passed to
     * onDownloadFileFailed.
     */
    private String errorMessage = "";
    private boolean cancelled = false;
    private DownloadTask downloadTask = null;
    private Queue<TransferFileEntry> pendingQueue = null;

    /**
     * File counters used only by DownloadTask to build the "n/total" dialog title.
     */
    private int totalCount;
    private int remainingCount;
    /**
     * Percentages from 0 to 100 for the current file; a drop from lastProgress to currentProgress
     * marks the start of the next file.
     */
    private long lastProgress;
    private long currentProgress;

    private final Bundle args;

    /**
     * Applies only to the asynchronous dialog, so it must be set before execute.
     */
    private boolean indeterminate = false;

    public void setIndeterminateProgress(boolean is_indeterminate){
        this.indeterminate = is_indeterminate;
    }

    public TransferDownloadFileTask(Context context, TransferAPI api, String appDataFolder, List<TransferFileEntry> downloadList, OnTransferDownloadFileListener listener, Bundle args) {
        this.api = api;
        this.appDataFolder = appDataFolder;
        this.fileList = downloadList;
        this.listener = listener;
        this.downloadedPaths = new ArrayList<String>();
        this.context = context;
        this.args = args;
    }

    /**
     * With a null API nothing happens and the listener is never called. In asynchronous mode an
     * empty list also returns without a dialog or callback, while synchronous mode shows the
     * dialog and then reports an empty path list as success.
     */
    public void execute() {

        if(api == null) {
            return;
        }

        if(api.getFileListModel() == TransferAPI.TransferAPIMode.Synchronous) {

            this.downloadTask = new DownloadTask();
            downloadTask.executeOnExecutor(Executors.newCachedThreadPool());

        } else if(api.getFileListModel() == TransferAPI.TransferAPIMode.Asynchronous) {

            this.pendingQueue = new LinkedList<TransferFileEntry>();
            pendingQueue.addAll(fileList);
            if(!pendingQueue.isEmpty()) {

                lastProgress = 0;
                currentProgress = 0;
                progressDialog = new ProgressDialog(context);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setIndeterminate(indeterminate);
                progressDialog.setTitle(context.getString(R.string.Downloading));
                progressDialog.setMax(100);
                progressDialog.setProgress(0);
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(this);
                progressDialog.show();

                // Only the first entry starts here, and the rest start one at a time from
                // onDownloadSingleFileCompleted. If this start fails, the dialog closes and the
                // entry's name is reported.
                if(!downloadEntry(pendingQueue.poll())) {
                    progressDialog.dismiss();
                    listener.onDownloadFileFailed(errorMessage);
                }
            }
        }
    }

    private boolean downloadEntry(TransferFileEntry fileEntry) {

        // Only the last path segment is kept, so an entry named "docs/report.pdf" is saved as
        // appDataFolder + "/report.pdf". Null, empty, "." or ".." names are rejected before any
        // download.
        String fileName = fileEntry.mFileName == null ? null : new File(fileEntry.mFileName).getName();
        if (fileName == null || fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)) {
            errorMessage = fileEntry.mFileName;
            return false;
        }

        String path = this.appDataFolder + "/" + fileName;
        // The path is recorded before the download starts, so an entry that then throws still
        // leaves its path in downloadedPaths.
        downloadedPaths.add(path);

        try {
            // Passing this object as the progress callback routes byte counts into
            // onDownloadProgress.
            api.downloadFile(fileEntry, path, this, args);
            return true;
        } catch(final TransferDownloadFileException exception) {
            errorMessage = fileEntry.mFileName;
            return false;
        }
    }

    private class DownloadTask extends AsyncTask<Void, Long, Boolean> {

        public void pushProgress(long value) {
            this.publishProgress(value);
        }

        @Override
        protected void onPreExecute() {

            // Runs on the main thread before doInBackground: it resets the counters and shows a
            // determinate dialog whose cancel goes to onCancel.
            totalCount = fileList.size();
            remainingCount = fileList.size();
            lastProgress = 0;
            currentProgress = 0;
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(context.getString(R.string.Downloading));
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(TransferDownloadFileTask.this);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Files are fetched in list order. Cancellation is checked only between files, and the
            // first failure stops the loop with errorMessage already set by downloadEntry.
            for(int i = 0; i < fileList.size(); i++) {

                if(isCancelled()) {
                    errorMessage = "Cancel";
                    return false;
                }

                if(!downloadEntry(fileList.get(i)))
                    return false;
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Long... value) {

            // A percentage lower than the last one shown means a new file began, so one fewer
            // remains. With 3 files, the title moves from 1/3 to 2/3 at that drop, and the count
            // stops at 1 so the title never passes 3/3.
            if(lastProgress > currentProgress && remainingCount > 1)
                remainingCount -= 1;

            // Negative values are sentinels. -2 ends a successful run and hands over
            // downloadedPaths, while -1 (dialog cancelled) and -3 (failure) only close the dialog,
            // since the listener is told elsewhere.
            if(value[0].equals(-2L)) {

                progressDialog.setProgress(100);
                progressDialog.dismiss();
                listener.onDownloadFileComplete(downloadedPaths);

            } else if(value[0].equals(-1L) || value[0].equals(-3L)) {

                progressDialog.dismiss();

            } else {

                progressDialog.setTitle(context.getString(R.string.Downloading) + " " + String.valueOf(totalCount - remainingCount + 1) + "/" + String.valueOf(totalCount));
                progressDialog.setProgress((int)currentProgress);
                lastProgress = currentProgress;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Results go back through publishProgress so that onProgressUpdate closes the dialog;
            // on failure, the listener also receives errorMessage here.
            if (listener != null ) {
                if (isCancelled()) {
                    listener.onDownloadFileFailed("Cancel");
                }

                if (result) {
                    publishProgress(-2L);

                } else {

                    publishProgress(-3L);
                    listener.onDownloadFileFailed(errorMessage);
                }
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        // Runs when the user cancels the dialog. In synchronous mode it pushes the -1 sentinel and
        // interrupts the task; in asynchronous mode only the cancelled flag stops further entries.
        // Either way, the listener hears "Cancel" from here.
        lastProgress = 0;
        cancelled = true;

        if(downloadTask != null) {
            downloadTask.pushProgress(-1);
            downloadTask.cancel(true);
        }

        listener.onDownloadFileFailed("Cancel");
    }

    @Override
    public void onDownloadProgress(long uploadBytes, long totalBytes) {
        // Converts bytes to a whole percentage: 512 of 2048 gives 25. totalBytes must be nonzero,
        // or the long division throws ArithmeticException. Only synchronous mode forwards the
        // value to the dialog.
        currentProgress = (uploadBytes * 100) / totalBytes;
        if(downloadTask != null)
            downloadTask.pushProgress(currentProgress);
    }

    /**
     * Stops further work without touching the dialog or calling the listener. In asynchronous
     * mode, the flag takes effect at the next onDownloadSingleFileCompleted.
     */
    public void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        if(downloadTask != null) {
            downloadTask.cancel(mayInterruptIfRunning);
        }
    }

    /**
     * Used in asynchronous mode and expects the pendingQueue and progressDialog created by
     * execute. Progress counts finished files: with 4 files and 3 still queued, it shows
     * (4-3)*100/4 = 25.
     */
    public void onDownloadSingleFileCompleted(boolean isAborted) {

        progressDialog.setProgress(((fileList.size() - pendingQueue.size()) * 100) / fileList.size());

        if( !pendingQueue.isEmpty() && !cancelled ) {
            if(!downloadEntry(pendingQueue.poll())) {
                progressDialog.dismiss();
                listener.onDownloadFileFailed(errorMessage);
            }

        } else {

            progressDialog.dismiss();

            // onCancel has already told the listener.
            if(cancelled)
                return;

            // Success reports a null path list rather than downloadedPaths, and an abort reports
            // failure with an empty message.
            if(!isAborted)
                listener.onDownloadFileComplete(null);
            else
                listener.onDownloadFileFailed("");
        }
    }

}
