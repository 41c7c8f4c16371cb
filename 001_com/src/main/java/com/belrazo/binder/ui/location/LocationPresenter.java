/*
 * Declares the calls that drive the location screen. Each call mirrors a LocationView method with
 * the same signature, plus showProgress and hideProgress, which LocationView inherits rather than
 * declares itself.
 */
package com.belrazo.binder.ui.location;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.ArrayList;

public interface LocationPresenter extends MvpPresenter<LocationView, UserBinder> {
    void showList(boolean show);

    void setPlace(MXPlace place, boolean isUpdateUI, boolean isCurrent);

    void setListItems(ArrayList<MXPlace> places);

    void showProgress();

    void hideProgress();

    void setFilePath(String originalPath, String thumbnailPath);

    void closeForResult();

    void setAutoCompleteAdapter(AbsPlaceAutocompleteAdapter adapter);

    void setSearchResultListItems(ArrayList<MXPlace> places);

    void setAddressText();

    void clearListItems();
}
