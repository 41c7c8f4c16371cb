package com.belrazo.binder.ui.todo.creation;

import com.belrazo.binder.ui.base.MvpView;

/**
 * <p/>
 * The View for todo creation.
 *
 */
public interface TodoCreationView extends MvpView {

    void clearInputText();
}
