// Stand-in for the YY mobile BaseNetwork: keeps the headers sent with every request.
package com.yy.mobile.http;

import java.util.HashMap;
import java.util.Map;

public class BaseNetwork {
    private static final Map<String, String> commonHeaders = new HashMap<>();

    public static synchronized void setCommonHeaders(Map<String, String> headers) {
        commonHeaders.clear();
        commonHeaders.putAll(headers);
    }
}
