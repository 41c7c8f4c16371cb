// Stand-in for the YY union auth action (auth service, not rebuilt): plain.
package com.yy.mobile.union.api.impl;

import android.app.Application;

public class UnionAuthActionImpl {
    public static void init(Application application) {
    }
}
