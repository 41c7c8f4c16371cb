// Stand-in for the meet SDK's asynchronous result callback.
package com.belrazo.meetsdk;

public interface ApiCallback<T> {
    void onCompleted(T result);

    void onFailed(SessionError error);
}
