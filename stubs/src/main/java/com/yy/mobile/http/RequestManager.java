// Stand-in for the YY mobile HTTP RequestManager (network service, not rebuilt): keeps its config.
package com.yy.mobile.http;

import com.yy.mobile.http.config.HttpNetConfigImp;

public class RequestManager {
    private static final RequestManager INSTANCE = new RequestManager();

    private HttpNetConfigImp config;

    public static RequestManager instance() {
        return INSTANCE;
    }

    public void init(HttpNetConfigImp config) {
        this.config = config;
    }
}
