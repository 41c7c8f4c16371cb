/*
 * A mentions interactor that answers false to isBinderScope and takes everything else from
 * AbsMentionsInteractor.
 */
package com.belrazo.binder.model.interactor;

public class UserMentionsInteractorImpl extends AbsMentionsInteractor {

    @Override
    protected boolean isBinderScope() {
        return false;
    }
}
