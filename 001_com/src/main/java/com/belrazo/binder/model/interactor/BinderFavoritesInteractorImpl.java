/*
 * Favorite feeds limited to the one binder given to init.
 */
package com.belrazo.binder.model.interactor;

public class BinderFavoritesInteractorImpl extends AbsFavoritesInteractor {

    @Override
    protected boolean isBinderScope() {
        return true;
    }
}
