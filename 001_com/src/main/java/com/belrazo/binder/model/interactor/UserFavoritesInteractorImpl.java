/*
 * Favorites interactor whose isBinderScope hook always answers false.
 */
package com.belrazo.binder.model.interactor;

public class UserFavoritesInteractorImpl extends AbsFavoritesInteractor {

    @Override
    protected boolean isBinderScope() {
        return false;
    }
}
