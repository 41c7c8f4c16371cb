// Stand-in for the YY live/auth/media SDK adapter (native SDKs, not rebuilt): plain.
package com.yy.mobile.sdkwrapper.yylive.sdkadapt;

public class SdkAdapter {
    public static void setLibPath(String libPath) {
    }

    public static void initAuthSdk() {
    }

    public static void setupYYHandler() {
    }

    public static void initYYLiveKit() {
    }

    public static void setupMediaHandler() {
    }

    public static void initSdk(boolean isProductEnv) {
    }
}
