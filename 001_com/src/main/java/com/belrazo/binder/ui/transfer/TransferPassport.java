/*
 * Optional TransferAPI capability: when checkPassport returns true, onUpload calls inputPassport
 * instead of downloading.
 */
package com.belrazo.binder.ui.transfer;

public interface TransferPassport {
	public boolean checkPassport();
	public void inputPassport();
}
