/*
 * Location screen delegate that gets pause and stop from LocationFragment and handles snapshots,
 * moving to the current location or a given place, keyword place search and item clicks.
 */
package com.belrazo.binder.ui.provider;

import com.belrazo.binder.ui.base.UIDelegate;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.location.LocationPresenter;
import com.belrazo.binder.ui.location.MXPlace;

public interface LocationServiceProvider extends
        UIDelegate<LocationPresenter, LocationFragment> {

    void onPause(LocationFragment fragment);

    void onStop(LocationFragment fragment);

    /**
     * Receives the position of the item clicked in the auto-complete list.
     */
    void OnItemClickAutoTextView(int position);

    void getSnapshot();

    void animateToCurrentLocation();

    void animateTo(MXPlace place);

    void searchPlaceByKeyWord(String keyword);

    void notifyItemClick();
}
