/*
 * A mentions interactor from AbsMentionsInteractor, set to binder scope.
 */
package com.belrazo.binder.model.interactor;

public class BinderMentionsInteractorImpl extends AbsMentionsInteractor {

    @Override
    protected boolean isBinderScope() {
        return true;
    }
}
