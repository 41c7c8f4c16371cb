/*
 * Declares the contract a file source implements for transfers: list files, download one file and
 * fetch a thumbnail. Each of these is paired with a query saying whether that call completes
 * synchronously or asynchronously, and attach and detach bind the source to a Context.
 * OnDownloadListener carries per-path progress, completion with a URL, or an error code and
 * message.
 */
package com.belrazo.binder.ui.transfer;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

public interface TransferAPI {

    public static enum TransferAPIMode { Synchronous, Asynchronous };

    public abstract ArrayList<TransferFileEntry> getFileList(String path, Object context) throws TransferGetFileListException;

    public abstract TransferAPIMode getFileListModel();

    public abstract void downloadFile(TransferFileEntry file, String dstPath, TransferDownloadProgressInterface p, Bundle args) throws TransferDownloadFileException;

    public abstract TransferAPIMode getDownloadFileModel();

    public abstract void getThumbnail(TransferFileEntry file, String dstPath, final OnDownloadListener listener) throws TransferGetThumbnailException;

    public abstract TransferAPIMode getThumbnailModel();

    public abstract void attach(Context activity);

    public void detach();

    public interface OnDownloadListener {
        void onProgressUpdate(String path, long bytesDownloaded, long totalBytes);
        void onComplete(String path, String url);
        void onError(String originPath, int errorCode, String errorMessage);
    }
}
