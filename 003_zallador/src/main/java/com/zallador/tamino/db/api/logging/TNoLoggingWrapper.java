package com.zallador.tamino.db.api.logging;

/**
 * dummy logger for internal timekeeping
 */

public final class TNoLoggingWrapper implements TExternalLogger {

    /**
     * dummy method not supporting internal timekeeping output
     */
    public void log(TTimekeeper timekeeper) {

    }

}
