/*
 * Receives byte counts during a download so the receiver can compute percentages.
 */
package com.belrazo.binder.ui.transfer;

public interface TransferDownloadProgressInterface {

    public void onDownloadProgress(long downloadedBytes, long totalBytes);

}
