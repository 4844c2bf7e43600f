package com.zallador.tamino.db.api.logging;

/**
 * Jdk logging wrapper for internal timekeeping
 */

public final class TJdkLoggingWrapper implements TExternalLogger {

    /**
     * publish internal timekeeping message
     */
    public void log(TTimekeeper timekeeper) {

    }

}
