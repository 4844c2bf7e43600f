package com.zallador.tamino.db.api.logging;

import com.zallador.tamino.db.api.common.TPreference;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * log4j logging wrapper for internal timekeeping
 */
public final class TLog4jWrapper implements TExternalLogger {

    /** name of the logger for internal timekeeping */
    private String externalLoggerName = "com.zallador.tamino.db.api.logging";

    /**
     * set log4j logging level according to string value
     * 
     * @param String
     *            logLevel
     */
    public void setLevel(String logLevel) {
        // The level is stored in the shared preferences first.
        TPreference pref = TPreference.getInstance();
        pref.setDurationLoggingLevel(logLevel);
        // Applies the same level to the logger named by externalLoggerName.
        setLog4jLevel(logLevel);
    }

    /**
     * set log4j log level of the internal timekeeper logger
     * 
     * @param String
     *            logLevel
     */
    private void setLog4jLevel(String logLevel) {
        Logger.getLogger(externalLoggerName).setLevel(Level.toLevel(logLevel));
    }

    /**
     * publish internal timekeeping message
     */
    public void log(TTimekeeper timekeeper) {
        // Published at the level the preferences name; the text is the timekeeper's string
        // (the duration logging pattern once it has ended).
        Level level = Level.toLevel(TPreference.getInstance().getDurationLoggingLevel());
        Logger.getLogger(externalLoggerName).log(level, timekeeper);
    }

}
