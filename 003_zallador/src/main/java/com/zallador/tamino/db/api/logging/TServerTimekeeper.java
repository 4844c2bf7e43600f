/*
 * Timekeeper type that reports a duration parsed from a given string instead of from measured
 * clock times.
 */
package com.zallador.tamino.db.api.logging;

class TServerTimekeeper extends TTimekeeperImpl {
    static String TAMINO_SERVER_DURATION = "TaminoServerDuration";
    private String serverDuration = null;

    protected String getDisplayName() {
        return TAMINO_SERVER_DURATION;
    }

    TServerTimekeeper(String serverDuration) {
        this.serverDuration = serverDuration;
    }

    /**
     * Skips the clock and the ended check; a null or non-numeric string throws
     * NumberFormatException.
     */
    protected long getDuration() {
        return Long.parseLong(serverDuration);
    }

}
