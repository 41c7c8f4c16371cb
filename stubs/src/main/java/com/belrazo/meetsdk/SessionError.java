// Stand-in for the meet SDK's error type.
package com.belrazo.meetsdk;

public interface SessionError {
    int getErrorCode();

    String getErrorMessage();
}
