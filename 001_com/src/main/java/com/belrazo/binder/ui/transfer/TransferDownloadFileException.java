/*
 * Thrown by TransferAPI.downloadFile to report a failed download, with an optional message.
 */
package com.belrazo.binder.ui.transfer;

public class TransferDownloadFileException extends Exception {
    public TransferDownloadFileException() {
    }
    public TransferDownloadFileException(String msg) {
        super(msg);
    }
}
