/*
 * Marker view interface for the web note editor, adding nothing to MvpView.
 */
package com.belrazo.binder.ui.webnote;

import com.belrazo.binder.ui.base.MvpView;

public interface WEditorView extends MvpView {
}
