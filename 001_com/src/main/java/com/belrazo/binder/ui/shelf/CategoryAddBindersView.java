/*
 * View contract the picker presenter drives: it receives the filtered binders and closes the
 * screen.
 */
package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface CategoryAddBindersView extends MvpView {


    void setItems(List<UserBinder> items);
    void close();
}
