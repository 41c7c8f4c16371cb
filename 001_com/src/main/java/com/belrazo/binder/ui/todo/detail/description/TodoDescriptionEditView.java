/*
 * View side of the note editor, closed by the presenter after a save.
 */
package com.belrazo.binder.ui.todo.detail.description;

import com.belrazo.binder.ui.base.MvpView;

public interface TodoDescriptionEditView extends MvpView {
    void closeView();
}
