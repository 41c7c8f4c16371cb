/*
 * Checked exception a TransferAPI throws when a folder listing fails.
 */
package com.belrazo.binder.ui.transfer;

public class TransferGetFileListException extends Exception {

	public TransferGetFileListException() {
		super();
	}

	public TransferGetFileListException(String detailMessage) {
		super(detailMessage);		
	}

}
