package com.zallador.tamino.db.api.logging;

/**
 * A logging mechanism the time logger writes the durations of a timekeeper to
 * (log4j, JDK logging or none).
 */
public interface TExternalLogger {

    /**
     * Writes the durations measured by the given timekeeper.
     *
     * @param timekeeper the ended timekeeper
     */
    public void log(TTimekeeper timekeeper);

}
