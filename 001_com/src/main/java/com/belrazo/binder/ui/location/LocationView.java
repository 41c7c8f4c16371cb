/*
 * Lists the screen updates the presenter can push to the location fragment: the nearby and search
 * result lists, the address label, the autocomplete adapter, and closing the screen with the
 * chosen place as its result.
 */
package com.belrazo.binder.ui.location;

import com.belrazo.binder.ui.base.MvpView;

import java.util.ArrayList;

public interface LocationView extends MvpView {
    void showList(boolean show);

    void setPlace(MXPlace place, boolean isUpdateUI, boolean isCurrent);

    void setListItems(ArrayList<MXPlace> places);

    void setFilePath(String originalPath, String thumbnailPath);

    void closeForResult();

    void setAutoCompleteAdapter(AbsPlaceAutocompleteAdapter adapter);

    void setSearchResultListItems(ArrayList<MXPlace> places);

    void setAddressText();

    void clearListItems();
}
