// Stand-in for the YY mobile Constants: the host's directory name.
package com.yy.mobile.baseapi.common;

public class Constants {
    public static class Host {
        public static final String YYMOBILE_DIR_NAME = "yymobile";
    }
}
