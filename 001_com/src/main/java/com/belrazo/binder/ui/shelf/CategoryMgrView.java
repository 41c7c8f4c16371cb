/*
 * Screen side of category management, which receives the filtered category list to display.
 */
package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface CategoryMgrView extends MvpView {

    public void setListItems(List<UserCategory> categories);
}
