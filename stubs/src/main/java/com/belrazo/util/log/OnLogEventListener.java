// Stand-in for the maker's native log listener (com.belrazo.util.log.OnLogEventListener).
package com.belrazo.util.log;

public interface OnLogEventListener {
    void onDebug(String tag, String message);

    void onWarn(String tag, String message);

    void onError(String tag, String message);
}
