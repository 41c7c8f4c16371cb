// Stand-in for the Kinds logger holder.
package com.duowan.kindsActivity.util;

public class Logger {
    private static ILogger logger;

    public static void setLogger(ILogger iLogger) {
        logger = iLogger;
    }
}
