/*
 * Checked exception a TransferAPI throws when fetching a thumbnail fails.
 */
package com.belrazo.binder.ui.transfer;

public class TransferGetThumbnailException extends Exception {

	public TransferGetThumbnailException() {
		super();
	}

	public TransferGetThumbnailException(String detailMessage) {
		super(detailMessage);		
	}


}
