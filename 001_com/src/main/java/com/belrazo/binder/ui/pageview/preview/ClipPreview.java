/*
 * View contract whose dismiss the presenter calls after a successful save or share.
 */
package com.belrazo.binder.ui.pageview.preview;

import com.belrazo.binder.ui.base.MvpView;

public interface ClipPreview extends MvpView {
    void dismiss();
}
