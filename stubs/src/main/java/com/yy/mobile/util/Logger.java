// Stand-in for the YY mobile file Logger: init keeps the config and makes its log directory.
package com.yy.mobile.util;

import java.io.File;

public class Logger {
    private static LogConfig config;

    public static void init(LogConfig logConfig) {
        config = logConfig;
        new File(logConfig.dir).mkdirs();
    }

    public static class LogConfig {
        public String dir;
    }
}
