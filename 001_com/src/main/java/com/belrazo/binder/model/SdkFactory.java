/*
 * Lazily creates the single MxBinderSdk. The static block installs MeetEntityFactory; it runs when
 * the class is first used, which is before any client exists.
 */
package com.belrazo.binder.model;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.internal.MxSessionManager;

/**
 * Holds the one binder SDK client of the process. Every meet is joined with this client, so the meet
 * SDK is given the model's entities here, before it makes any.
 */
public final class SdkFactory {
    private static MxBinderSdk sBinderSdk;

    static {
        MxSessionManager.getInstance().setEntityFactory(new MeetEntityFactory());
    }

    private SdkFactory() {
    }

    /**
     * Synchronized, so threads that race on first use still share one client.
     */
    public static synchronized MxBinderSdk getBinderSdk() {
        if (sBinderSdk == null) {
            sBinderSdk = new MxBinderSdk();
        }
        return sBinderSdk;
    }
}
