// Stand-in for the maker's logging facade factory (com.belrazo.log.LoggerFactory).
package com.belrazo.log;

public final class LoggerFactory {
    private LoggerFactory() {
    }

    public static Logger getLogger(Class<?> type) {
        return new Logger(type.getSimpleName());
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }
}
