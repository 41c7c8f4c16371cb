/*
 * Presenter contract for a signature editor: saves a base64 signature or deletes it.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import com.belrazo.binder.ui.base.MvpPresenter;

public interface SignatureEditPresenter extends MvpPresenter<SignatureEditView, Void> {

    void saveSignature(String base64);

    void deleteSignature();
}
