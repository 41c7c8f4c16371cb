/*
 * View contract through which the shelf presenter hands over the shelves to display.
 */
package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.ShelfInfo;

import java.util.List;

public interface ShelfView extends MvpView {
    void setItems(List<ShelfInfo> shelves);
}
