// Stand-in for the YY mobile store action that carries a test host version.
package com.yy.mobile.baseapi.model.store.action;

public class YYState_TestHostVersionAction {
    private final String testHostVersion;

    public YYState_TestHostVersionAction(String testHostVersion) {
        this.testHostVersion = testHostVersion;
    }
}
