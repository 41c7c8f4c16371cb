// Stand-in for the meet SDK's error implementation.
package com.belrazo.meetsdk.error;

import com.belrazo.meetsdk.SessionError;

public class SessionErrorImp implements SessionError {
    /** Codes the app checks: the component was already left (a quit counts as done). */
    public static final int ALREADY_LEFT = 260;
    /** Not in a session. */
    public static final int NO_SESSION = 274;
    /** A screen or file share is already running. */
    public static final int ALREADY_SHARING = 514;
    /** Video has not been joined. */
    public static final int NO_VIDEO = 1296;
    /** Codes of this stand-in: the caller's role does not allow the call; the object is not there. */
    public static final int NOT_ALLOWED = 403;
    public static final int NOT_FOUND = 404;
    /** Codes the app checks on a join: the meet has not started; the meet has ended. */
    public static final int NOT_STARTED = 60010;
    public static final int ENDED = 60020;
    private final int code;
    private final String message;

    private SessionErrorImp(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static SessionError getError(int code) {
        return new SessionErrorImp(code, null);
    }

    public static SessionError getError(int code, String message) {
        return new SessionErrorImp(code, message);
    }

    @Override
    public int getErrorCode() {
        return code;
    }

    @Override
    public String getErrorMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "SessionError{code=" + code + ", message=" + message + "}";
    }
}
