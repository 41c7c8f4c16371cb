// Stand-in for the YY SDK handler manager (live SDK, not rebuilt): plain.
package com.yy.mobile.sdkwrapper;

public class BasicYYHandlerMgr {
    private static final BasicYYHandlerMgr INSTANCE = new BasicYYHandlerMgr();

    public static BasicYYHandlerMgr getInstance() {
        return INSTANCE;
    }

    public void initSdkHandlerManager() {
    }
}
