// Stand-in for the YY mobile LogManager: holds the provider that lists the log files to pack.
package com.yy.mobile.util.log;

import java.io.File;
import java.util.List;

public class LogManager {
    private static final LogManager INSTANCE = new LogManager();

    private LogProvider logProvider;

    public static LogManager getInstance() {
        return INSTANCE;
    }

    public void setLogProvider(LogProvider provider) {
        logProvider = provider;
    }

    public interface LogProvider {
        boolean fillAppLogs(List<File> appLogs, LogCompressListener listener);

        boolean fillSdkLogs(List<File> sdkLogs, LogCompressListener listener);

        boolean fillExtraFiles(List<? extends File> extraFiles, LogCompressListener listener);
    }
}
