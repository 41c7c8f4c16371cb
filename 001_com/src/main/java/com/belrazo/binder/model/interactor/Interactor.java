/*
 * Callback carries either a result or an error code with a message.
 */
package com.belrazo.binder.model.interactor;

/**
 * Marker of the model interactors; results come back through a Callback.
 */
public interface Interactor {

    interface Callback<T> {
        void onCompleted(T response);

        void onError(int errorCode, String message);
    }
}
