// Stand-in for the YY live SDK's flow event bus (live SDK, not rebuilt): plain.
package com.yy.mobile.sdkwrapper.flowmanagement.event.rxbus;

public class FlowRxBus {
    private static final FlowRxBus INSTANCE = new FlowRxBus();

    public static FlowRxBus getInstance() {
        return INSTANCE;
    }
}
