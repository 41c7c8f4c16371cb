// Stand-in for the YY mobile HTTP config: the context and the cache dir name.
package com.yy.mobile.http.config;

import android.content.Context;

public class HttpNetConfigImp {
    private Context context;
    private String cacheDir;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }
}
