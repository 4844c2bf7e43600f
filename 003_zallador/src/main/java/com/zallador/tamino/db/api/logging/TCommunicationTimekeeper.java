/*
 * Timekeeper type whose durations a parent sums into the communication total when formatting.
 */
package com.zallador.tamino.db.api.logging;

class TCommunicationTimekeeper extends TTimekeeperImpl {
    static String TOTAL_COMMUNICATION_DURATION = "TotalCommunicationDuration";

    protected String getDisplayName() {
        return TOTAL_COMMUNICATION_DURATION;
    }
}
