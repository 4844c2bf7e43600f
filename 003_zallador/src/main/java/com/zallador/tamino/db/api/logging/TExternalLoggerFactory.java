package com.zallador.tamino.db.api.logging;

/**
 * Hands out the external loggers the time logger can write to.
 */
public final class TExternalLoggerFactory {

    /** local singleton instance */
    private static TExternalLoggerFactory singleton = new TExternalLoggerFactory();

    private TExternalLoggerFactory() {
    }

    /**
     * @return the singleton instance of the factory
     */
    public static TExternalLoggerFactory getInstance() {
        return singleton;
    }

    /**
     * @return a logger that writes nothing
     */
    public TExternalLogger getNoLogger() {
        return new TNoLoggingWrapper();
    }

    /**
     * @return a logger that writes through log4j
     */
    public TExternalLogger getLog4jLogger() {
        return new TLog4jWrapper();
    }

}
