/*
 * Timing handle where end() stops the clock and notifies the logger, and toString() gives the
 * logged text.
 */
package com.zallador.tamino.db.api.logging;

public interface TTimekeeper {

    public void end();

    public String toString();
}
