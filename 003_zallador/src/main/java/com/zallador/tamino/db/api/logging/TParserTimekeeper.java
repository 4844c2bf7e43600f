/*
 * Timekeeper type whose durations a parent sums into the XML parse total.
 */
package com.zallador.tamino.db.api.logging;

class TParserTimekeeper extends TTimekeeperImpl {
    static String XML_PARSE_DURATION = "XmlParseDuration";

    protected String getDisplayName() {
        return XML_PARSE_DURATION;
    }
}
