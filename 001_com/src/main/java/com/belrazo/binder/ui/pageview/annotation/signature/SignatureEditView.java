/*
 * View contract for showing a signature; the value may be null.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import com.belrazo.binder.ui.base.MvpView;

public interface SignatureEditView extends MvpView {
    void showSignature(String url);
}
