package com.belrazo.binder.model;

import com.belrazo.isdk.MxBinderSdk;

/**
 * Holds the one binder SDK client of the process.
 */
public final class SdkFactory {
    private static MxBinderSdk sBinderSdk;

    private SdkFactory() {
    }

    public static synchronized MxBinderSdk getBinderSdk() {
        if (sBinderSdk == null) {
            sBinderSdk = new MxBinderSdk();
        }
        return sBinderSdk;
    }
}
